/*
 * Selection entries inherit this flag, and because the class is Serializable the flag travels with
 * them; subclasses add what is shown.
 */
package co.pelvozo.pay.bean;

import java.io.Serializable;

/**
 * An entry of a selection list (SelectPopWindow): remembers whether it is the chosen one.
 */
public abstract class AbstractSelect implements Serializable {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
