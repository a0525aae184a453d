/*
 * TextView subclass that, in each of its three constructors, loads the Roboto-Light.ttf font from
 * the app's assets and applies it with the bold style, so any layout or code that creates this
 * view gets that face without further setup; the onDraw override only defers to TextView.
 */
package vector.media.claptofindphone.app.SplashExit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {


    public FontTextView(Context context) {
        super(context);

        // Every new instance reads the asset again rather than sharing one Typeface.
        Typeface custom_font_heliod = Typeface.createFromAsset(context.getAssets(),
                "Roboto-Light.ttf");
        setTypeface(custom_font_heliod, Typeface.BOLD);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface custom_font_heliod = Typeface.createFromAsset(context.getAssets(),
                "Roboto-Light.ttf");
        setTypeface(custom_font_heliod, Typeface.BOLD);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Typeface custom_font_heliod = Typeface.createFromAsset(context.getAssets(),
                "Roboto-Light.ttf");
        setTypeface(custom_font_heliod, Typeface.BOLD);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

}
