package com.pelnovia.util;

import java.util.Locale;

/**
 * What operating system and processor the program runs on, read from the os.name and os.arch
 * system properties.
 */
public class Platform {

  /** Processor families, as os.arch reports them. */
  public enum Architecture {
    intel32,
    intel64,
    arm32,
    arm64,
    unknown
  }

  private static String osName() {
    // An unset property gives an empty name, so every check returns false instead of failing. ROOT
    // keeps the lowercasing the same in every user locale.
    return System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
  }

  /** True on any Apple operating system. */
  public static boolean isMac() {
    return osName().startsWith("mac");
  }

  /** True on macOS (Mac OS X and later), the only Mac system Java runs on. */
  public static boolean isOSX() {
    String os = osName();
    return os.startsWith("mac os x") || os.startsWith("macos");
  }

  public static boolean isWindows() {
    return osName().startsWith("windows");
  }

  /** True on Linux and the other Unix systems, but not on macOS. */
  public static boolean isUnix() {
    String os = osName();
    // These are substring tests: "nix" covers names like "unix". No macOS name contains any of
    // them.
    return os.contains("linux") || os.contains("nix") || os.contains("bsd")
      || os.contains("sunos") || os.contains("solaris") || os.contains("aix") || os.contains("hp-ux");
  }

  public static Architecture architecture() {
    String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
    switch (arch) {
      case "x86":
      case "i386":
      case "i486":
      case "i586":
      case "i686":
        return Architecture.intel32;
      case "amd64":
      case "x86_64":
      case "x86-64":
        return Architecture.intel64;
      case "aarch64":
      case "arm64":
        return Architecture.arm64;
      default:
        // Any other name starting with "arm" counts as 32-bit, e.g. "armv7l". The 64-bit names
        // "aarch64" and "arm64" were matched above.
        return arch.startsWith("arm") ? Architecture.arm32 : Architecture.unknown;
    }
  }

}
