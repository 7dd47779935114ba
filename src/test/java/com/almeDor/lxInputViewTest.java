/*
 * Drives lxInputView through its setType modes and checks three things: the input type each mode
 * puts on the inner EditText, which of the eye and cross images are shown, and what tapping them
 * does. Only PASW shows the eye, which flips the field between hidden and visible password input.
 * The cross is shown in every mode tried, and in PASW it empties the text.
 */
package com.almeDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.mjx.hyper4wd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class lxInputViewTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void passwordEyeTogglesVisibilityAndTheCrossClears() {
        lxInputView v = new lxInputView(ctx);
        v.setType(lxInputView.InputType.PASW, "secret", "password");
        EditText edit = v.getEditView();
        View eye = v.findViewById(R.id.lgInputViewPwdImg), cross = v.findViewById(R.id.lgInputViewCroImg);
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        int shown = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        assertEquals(hidden, edit.getInputType());
        assertEquals(View.VISIBLE, eye.getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.lgInputViewLine).getVisibility());
        assertNotNull(cross.getBackground());             // the layout gives PASW its cross image
        // Two taps must return to the starting input type, so the eye toggles between two states
        // rather than setting one.
        eye.performClick();
        assertEquals(shown, edit.getInputType());
        eye.performClick();
        assertEquals(hidden, edit.getInputType());
        cross.performClick();
        assertEquals("", v.getText());
    }

    @Test
    public void otherTypesSetTheirKeyboardAndHideTheEye() {
        lxInputView v = new lxInputView(ctx);
        View eye = v.findViewById(R.id.lgInputViewPwdImg);
        // Each row pairs a mode with the exact input type expected. c[1] is a boxed Integer, so
        // assertEquals compares it with the boxed result of getInputType by value.
        Object[][] cases = {
            {lxInputView.InputType.TEXT, InputType.TYPE_CLASS_TEXT},
            {lxInputView.InputType.EMAIL, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS},
            {lxInputView.InputType.NUMBER, InputType.TYPE_CLASS_NUMBER},
            {lxInputView.InputType.PHONE, InputType.TYPE_CLASS_PHONE},
            {lxInputView.InputType.PASWVIS, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD},
        };
        for (Object[] c : cases) {
            // The same view is reused, so each setType must replace the previous mode's flags and
            // eye visibility rather than add to them. The third argument may be null.
            v.setType((lxInputView.InputType) c[0], "x", null);
            assertEquals(c[0].toString(), c[1], v.getEditView().getInputType());
            assertEquals(View.GONE, eye.getVisibility());
            assertEquals(View.VISIBLE, v.findViewById(R.id.lgInputViewCroImg).getVisibility());
        }
        // The loop ends on PASWVIS, whose type is already visible-password, so an unchanged type
        // shows the click did nothing.
        eye.performClick();                                // no toggle outside PASW
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                v.getEditView().getInputType());
    }
}
