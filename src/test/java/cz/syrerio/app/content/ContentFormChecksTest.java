/*
 * Builds each form view type directly in a Robolectric context, with no activity, and checks four
 * things. These are whether a view is required and empty, the name it gives, the line it adds to
 * the sent form text, and whether reset clears it. Each test drives the child widgets it finds by
 * id, as a user would, then reads the view's own answers.
 */
package cz.syrerio.app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.FieldItem;
import cz.syrerio.app.view.form.FormCheckboxView;
import cz.syrerio.app.view.form.FormNumberView;
import cz.syrerio.app.view.form.FormSelectView;
import cz.syrerio.app.view.form.FormTextView;
import cz.syrerio.app.view.form.FormTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The value and required checks of the form views, their sent text and reset.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentFormChecksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Two choices shared by the select and checkbox tests. Their names, Red then Blue, are what
     * the sent text carries.
     */
    private final ArrayList<FieldItem> items = new ArrayList<>(Arrays.asList(
            new FieldItem(1, 7, "Red", 1), new FieldItem(2, 7, "Blue", 2)));

    @Test
    public void textInputsAreEmptyWhenBlankAndSendTheirLine() {
        // The second constructor argument is the required flag, which isRequired reports back.
        FormTextView text = new FormTextView(context, true);
        text.setTextHint("Name");
        EditText input = text.findViewById(R.id.form_text_input);

        // Spaces alone still count as empty. The padded value set below is also sent trimmed, as
        // "Name: Jan" plus a newline.
        input.setText("   ");
        assertTrue(text.isRequired());
        assertTrue(text.isEmpty());
        // The hint text doubles as the field's name, which the sent line starts with.
        assertEquals("Name", text.getName());

        input.setText(" Jan ");
        assertFalse(text.isEmpty());
        assertEquals("Name: Jan\n", text.getFormText());

        text.reset();
        assertTrue(text.isEmpty());

        FormNumberView number = new FormNumberView(context, false);
        assertFalse(number.isRequired());
    }

    @Test
    public void selectIsEmptyUntilAnItemIsChosen() {
        FormSelectView select = new FormSelectView(context, true);
        select.setTextHint("Colour");
        select.setItems(items);
        Spinner spinner = select.findViewById(R.id.form_select_spinner);

        // The spinner holds one row more than the two items. Position 0 is a leading entry that
        // leaves the select empty, and position 2 picks Blue.
        assertEquals(3, spinner.getCount());
        assertTrue(select.isEmpty());
        assertEquals("Colour", select.getName());

        spinner.setSelection(2);
        assertFalse(select.isEmpty());
        assertEquals("Colour: Blue\n", select.getFormText());

        select.reset();
        assertTrue(select.isEmpty());
    }

    @Test
    public void checkboxesAreEmptyUntilOneIsCheckedAndTitlesNeverEmpty() {
        FormCheckboxView checkbox = new FormCheckboxView(context, true);
        checkbox.setTitle("Likes");
        checkbox.setItems(items, 0xFF000000);
        LinearLayout boxes = checkbox.findViewById(R.id.form_checkbox_items);

        // With both boxes checked, their names join in item order with a comma and space.
        assertTrue(checkbox.isEmpty());
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        assertFalse(checkbox.isEmpty());
        assertEquals("Likes: Red, Blue\n", checkbox.getFormText());
        checkbox.reset();
        assertTrue(checkbox.isEmpty());

        // A title view carries no value: it is not required, not empty, and adds nothing to the
        // sent text, so it neither blocks nor changes a form.
        FormTitleView title = new FormTitleView(context);
        title.setTitle("Contact");
        assertFalse(title.isRequired());
        assertFalse(title.isEmpty());
        assertEquals("", title.getFormText());
    }
}
