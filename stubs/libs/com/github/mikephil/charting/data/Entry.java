// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting.data.Entry): a chart point (the code only
// names the type).
package com.github.mikephil.charting.data;

public class Entry {
}
