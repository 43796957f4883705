/*
 * Marker type for the adapter's delegate; the sub-interface it implements selects the row mode.
 */
package com.cyvolia.xnpa.components.commonmail;

public interface CommonMailDelegate {

}
