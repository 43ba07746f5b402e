/*
 * Pairs one DataSet with a Color, both held in public fields that the constructor fills from its
 * arguments without checking for null.
 */
package com.pelnovia.awt.graph;

import java.awt.Color;

class DataSetInfo
{
  public DataSet dataSet;
  public Color color;
  public DataSetInfo(DataSet data,Color col)
  {
    dataSet = data;
    color = col;
  }
}
