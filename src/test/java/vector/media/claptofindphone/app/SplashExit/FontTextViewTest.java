/*
 * Checks that a FontTextView built in code draws with the bundled Roboto-Light font in bold. The
 * check goes through Robolectric's typeface shadow, which keeps the font file name and style the
 * typeface was made from.
 */
package vector.media.claptofindphone.app.SplashExit;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

@RunWith(RobolectricTestRunner.class)
public class FontTextViewTest {

    @Test
    public void drawsWithTheBundledFontInBold() {
        Typeface font = new FontTextView(RuntimeEnvironment.getApplication()).getTypeface();
        ShadowLegacyTypeface.FontDesc description = ((ShadowLegacyTypeface) Shadow.extract(font)).getFontDescription();
        assertEquals("Roboto-Light.ttf", description.getFamilyName());
        assertEquals(Typeface.BOLD, description.getStyle());
    }
}
