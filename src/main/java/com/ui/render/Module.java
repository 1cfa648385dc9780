/*
 * Named component; the module bases here return fixed names.
 */
package com.ui.render;

public
interface
Module
{
  String
  getName();
}
