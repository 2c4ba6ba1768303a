/*
 * Formats chart value labels as whole numbers. The DecimalFormat pattern "#" shows no fraction
 * digits and rounds half-even, so 3.7 shows as "4" and 2.5 as "2".
 */
package co.pelvozo.pay.view;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class DecimalValueFormatter implements IValueFormatter {

    private DecimalFormat formatter;

    public DecimalValueFormatter(){
        formatter = new DecimalFormat("#");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler){
        return formatter.format(value);

    }
}
