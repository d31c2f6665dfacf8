package com.qualenix.photomeasures;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qualenix.utils.SegmentedControl;

/**
 * Relabels the four unit buttons for the chosen system. Then it re-checks the one matching
 * measure.unitType.
 */
class UnitGroupCheckListener implements RadioGroup.OnCheckedChangeListener
{
    /* Link to the measure object */
    final EditMeasure measure;

    /* Segmented control holding the unit buttons */
    final SegmentedControl control;

    UnitGroupCheckListener(EditMeasure by, SegmentedControl ctrl)
    {
        /* Save the measure reference */
        measure = by;

        /* Save the segment control */
        control = ctrl;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        RadioButton radioButton = group.findViewById(checkedId);

        // Ignores -1 and unchecked buttons. findViewById(-1) gives null after clearCheck.
        boolean isChecked = ((radioButton != null) && radioButton.isChecked());

        if (isChecked == true)
        {
            RadioButton unit0 = measure.findViewById(R.id.unit0);
            RadioButton unit1 = measure.findViewById(R.id.unit1);
            RadioButton unit2 = measure.findViewById(R.id.unit2);
            RadioButton unit3 = measure.findViewById(R.id.unit3);

            if (radioButton.getId() == R.id.unit_imperial)
            {
                /* Relabel the unit buttons for imperial units */
                unit0.setText("ft");
                unit1.setText("in");
                unit2.setText("ft-in");
                unit3.setText("yd");

                // Cleared first, so a unitType from another system leaves no unit button checked.
                control.clearCheck();

                /* Check the button matching the current unit type */
                if (4 == measure.unitType)
                { control.check(R.id.unit0); }
                else if (5 == measure.unitType)
                { control.check(R.id.unit1); }
                else if (6 == measure.unitType)
                { control.check(R.id.unit2); }
                else if (7 == measure.unitType)
                { control.check(R.id.unit3); }
            }
            else if (radioButton.getId() == R.id.unit_metric)
            {
                /* Relabel the unit buttons for metric units */
                unit0.setText("mm");
                unit1.setText("cm");
                unit2.setText("m");
                unit3.setText("km");

                control.clearCheck();

                /* Check the button matching the current unit type */
                if (1 == measure.unitType)
                { control.check(R.id.unit0); }
                else if (2 == measure.unitType)
                { control.check(R.id.unit1); }
                else if (3 == measure.unitType)
                { control.check(R.id.unit2); }
                else if (9 == measure.unitType)
                { control.check(R.id.unit3); }
            }
            else
            {
                /* Relabel the unit buttons for the other units */
                unit0.setText("\u2300");
                unit1.setText("\u00BA");
                unit2.setText("\u25E0");
                unit3.setText(R.string.None);

                control.clearCheck();

                /* Check the button matching the current unit type */
                if (10 == measure.unitType)
                { control.check(R.id.unit0); }
                else if (8 == measure.unitType)
                { control.check(R.id.unit1); }
                else if (11 == measure.unitType)
                { control.check(R.id.unit2); }
                else if (0 == measure.unitType)
                { control.check(R.id.unit3); }
            }
        }
    }
}
