/*
 * Maps a chart axis value to the label at that index, returning an empty string when the value
 * falls outside the list.
 */
package co.pelvozo.pay.view;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class LabelAxisFormatter implements IAxisValueFormatter {
    protected List<String> labels;
    public LabelAxisFormatter(List<String> labels){
        this.labels = labels;

    }
    //格式化后的值
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The cast truncates fractional values, so with three labels a value of 2.7 shows the
        // label at index 2, while 3.0 or -0.5 shows nothing.
        if(labels.size() > 0 && value >= 0 && value < labels.size())
            return labels.get((int)value);
        return "";
    }

}
