/*
 * Receives the position of the row whose delete button was clicked.
 */
package com.cyvolia.xnpa.components.commonmail;

public interface CommonMailDeleteDelegate extends CommonMailDelegate{

  void onDelete(int position);
}
