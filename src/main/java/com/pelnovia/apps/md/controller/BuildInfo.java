/*
 * Command-line tool that builds one line from its arguments, in order and separated by spaces: -b
 * adds the build, -v the version, -d the descriptive name, -w a dotted numeric version, and any
 * other argument is echoed as-is. The result is printed with no trailing newline.
 */
package com.pelnovia.apps.md.controller;

import com.zaltaria.util.StringUtils;

import java.util.List;

public class BuildInfo {
  private static void printUsage() {
    System.err.println("java com.pelnovia.apps.md.controller.BuildInfo [-b|-v|-d|-h|-w|argstoecho]*");
  }
  
  public static void main(String[] args) {
    
    Main m = new Main();
    StringBuilder sb = new StringBuilder();
    for (String arg : args) {
      if (sb.length() > 0) {
        sb.append(' ');
      }
      if (arg.equals("-b")) {
        sb.append(m.getBuild());
      } else if (arg.equals("-v")) {
        sb.append(m.getVersion());
      } else if (arg.equals("-d")) {
        sb.append(Main.DESCRIPTIVE_NAME);
      } else if (arg.equals("-w")) {
        // converts a version string like "1.4.4" to a dotted numeric version string padded to at
        // least two numbers, followed by the build number and ".0"
        // note we skip over any non numeric characters.
        String numVersion = m.getVersion();
        List<String> nums = StringUtils.splitIntoList(numVersion, '.');
        int numNums = 0;
        for (String num : nums) {
          num = StringUtils.stripNonNumbers(num, '0');
          // Parts that are still not integers after stripping are dropped and do not count toward
          // numNums.
          if (StringUtils.isInteger(num)) {
            if (sb.length() > 0) {
              sb.append('.');
            }
            numNums++;
            sb.append(num);
          }
        }
        // Pads to at least two numbers: version "2" becomes "2.0" before the build and trailing
        // ".0" are added.
        while (numNums < 2) {
          sb.append('.').append('0');
          numNums++;
        }
        sb.append('.').append(m.getBuild()).append('.').append('0');
      } else if (arg.equals("-h")) {
        printUsage();
        // Exits at once with status 1, so nothing collected from earlier arguments is printed.
        System.exit(1);
      } else {
        sb.append(arg);
      }
    }
    System.out.print(sb.toString());
  }
}
