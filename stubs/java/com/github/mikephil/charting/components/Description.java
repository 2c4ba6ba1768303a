/* Stand-in for MPAndroidChart's Description (library not served): the chart description, which the app only disables. */
package com.github.mikephil.charting.components;

/**
 * Has no text or position, unlike MPAndroidChart's Description.
 */
public class Description extends ComponentBase {
}
