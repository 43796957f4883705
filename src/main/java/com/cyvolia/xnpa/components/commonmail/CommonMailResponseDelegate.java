/*
 * Supplies the two response button labels and receives positive or negative clicks by row
 * position.
 */
package com.cyvolia.xnpa.components.commonmail;

public interface CommonMailResponseDelegate extends CommonMailDelegate{

  String[] onInitResponseButtonText();
  void onPositiveResponse(int position);
  void onNegativeResponse(int position);
}
