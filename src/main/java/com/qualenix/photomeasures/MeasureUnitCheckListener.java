package com.qualenix.photomeasures;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Switches measure entry between one field and separate feet and inches fields. Feet-inches
 * applies only when imperial is selected.
 */
class MeasureUnitCheckListener implements RadioGroup.OnCheckedChangeListener
{
    /* Link to the measure object */
    final EditMeasure measure;

    MeasureUnitCheckListener(EditMeasure by)
    {
        /* Save the measure reference */
        measure = by;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        RadioButton radioButton = group.findViewById(checkedId);

        // The callback also fires with -1 after clearCheck, and findViewById(-1) gives null. Only
        // a button that is checked is acted on.
        boolean isChecked = ((radioButton != null) && radioButton.isChecked());

        if (isChecked == true)
        {
            RadioButton imperialGroup = measure.findViewById(R.id.unit_imperial);

            /* The feet-inches unit is the third button of the imperial group */
            if ((imperialGroup.isChecked() == true) && (radioButton.getId() == R.id.unit2))
            {
                /* Hide simple EditText and show measurement */
                EditText editText = measure.findViewById(R.id.measure_edit_text);

                EditText ftEditText = measure.findViewById(R.id.measure_edit_text_ft);
                EditText inEditText = measure.findViewById(R.id.measure_edit_text_in);

                View textView = measure.findViewById(R.id.measure_text);
                View ftTextView = measure.findViewById(R.id.measure_text_ft);
                View inTextView = measure.findViewById(R.id.measure_text_in);

                textView.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                ftTextView.setVisibility(View.VISIBLE);
                inTextView.setVisibility(View.VISIBLE);
                inEditText.setVisibility(View.VISIBLE);
                ftEditText.setVisibility(View.VISIBLE);

                /* Synchronize EditText with simple edit text */
                if (measure.isFeetInches == false)
                {
                    /* Fill EditTexts with simple EditText contents */
                    ftEditText.setText("");
                    ftEditText.append(editText.getText());

                    measure.isFeetInches = true;
                }

                /* Give focus to the correct edit text */
                if (AppSettings.getUiLocked() == true)
                { inEditText.requestFocus(); }
                else
                { ftEditText.requestFocus(); }

                /* Save desired measure type */
                measure.unitType = 6;
            }
            else
            {
                /* Show back the simple EditText and hide others */
                EditText editText = measure.findViewById(R.id.measure_edit_text);

                EditText ftEditText = measure.findViewById(R.id.measure_edit_text_ft);
                EditText inEditText = measure.findViewById(R.id.measure_edit_text_in);

                View textView = measure.findViewById(R.id.measure_text);
                View ftTextView = measure.findViewById(R.id.measure_text_ft);
                View inTextView = measure.findViewById(R.id.measure_text_in);

                textView.setVisibility(View.VISIBLE);
                ftTextView.setVisibility(View.GONE);
                inTextView.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);

                /* Give focus to the only shown EditText */
                editText.requestFocus();

                inEditText.setVisibility(View.GONE);
                ftEditText.setVisibility(View.GONE);

                /* Synchronize EditText with simple edit text */
                if (measure.isFeetInches == true)
                {
                    /* Fill the simple EditText with the feet EditText contents */
                    editText.setText("");
                    editText.append(ftEditText.getText());

                    measure.isFeetInches = false;
                }

                /* Save desired measure type */
                measure.unitType = measure.getSelectedUnitType();
            }
        }
    }
}
