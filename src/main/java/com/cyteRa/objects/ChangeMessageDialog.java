/*
 * Builds a pop-up inside the given group for picking a text colour from twelve swatches and a font
 * from five sample images, and reports each pick to a StyleChangeListener. Every swatch and sample
 * is a GameObject added to one background child, each with its own touch listener that acts on
 * press. A colour pick is decoded from a packed ARGB value, copied into the shared currentColor,
 * used to tint all five samples, and then sent to the listener. A font pick sends its index
 * together with that same colour object. The close control plays a sound, calls onClose and
 * flashes its pressed overlay; nothing here removes the pop-up.
 */
package com.cyteRa.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cyteRa.callbacks.IClickCallback;
import com.cyteRa.helpers.AudioPlayer;

public class ChangeMessageDialog {


    /**
     * Each callback is called only when a listener was given; the Color passed to fontChanged and
     * colorChanged is the dialog's own currentColor instance, which later picks overwrite, so a
     * listener that needs to keep a value must copy it.
     */
    public static interface StyleChangeListener {
        public void fontChanged(int index, Color color);

        public void colorChanged(Color color);

        public void onClose();
    }

    /**
     * Starts as a copy of black and is changed in place by setCurrentColor, never replaced.
     */
    private Color currentColor;

    /**
     * sample1 to sample5 are kept as fields because setCurrentColor re-tints them after
     * construction.
     */
    private GameObject background, txtSelectColor, txtSelectFont, sample1, sample2, sample3, sample4, sample5;
    private GameObject color1, color2, color3, color4, color5, color6, color7, color8, color9, color10, color11, color12;

    private StyleChangeListener styleChangeListener;

    /**
     * Ranges from 0 to 4, matching sample1 to sample5; it is only stored and passed to
     * fontChanged.
     */
    private int fontIndex = 0;

    public ChangeMessageDialog(Group popupGroup, StyleChangeListener listener) {

        // Offsets the whole pop-up; childrenOnly lets taps reach the swatches and buttons while
        // the group's own bounds take no hits.
        popupGroup.setPosition(55, 200);
        popupGroup.setName("popupGroup");
        popupGroup.setTouchable(Touchable.childrenOnly);

        styleChangeListener = listener;
        currentColor = new Color(Color.BLACK);

        // The panel and close images are set to folder nav_bar, while the headings, samples and
        // swatches use add_message.
        background = new GameObject("UI-pop-up", false, true);
        background.setPositionXY(0, 0);
        background.folderName = "nav_bar";
        // The background also takes no touches itself, so taps on empty panel area pass it by
        // while its children still receive theirs.
        background.setTouchable(Touchable.childrenOnly);
        popupGroup.addActor(background);

        final GameObject closeButton = new GameObject("closeButton", false, true);
        closeButton.setPositionXY(330, 480);
        closeButton.folderName = "nav_bar";
        background.addActor(closeButton);

        // The pressed image sits at exactly the close button's position and is added after it, so
        // it draws on top; it starts fully transparent, so only the normal image shows.
        final GameObject closeButtonPressed = new GameObject("closeButtonPressed", false, true);
        closeButtonPressed.setPositionXY(330, 480);
        closeButtonPressed.folderName = "nav_bar";
        closeButtonPressed.getColor().a = 0;
        closeButtonPressed.setClickable(true);
        closeButtonPressed.addClickListener(new IClickCallback() {
            @Override
            public void onClick(Actor currentActor) {
                // The sound plays even when no listener was given; onClose is then skipped.
                AudioPlayer.playSound("buttonSound02", 0.25f);
                if (styleChangeListener != null)
                    styleChangeListener.onClose();
                // Clearing first makes repeated taps restart the flash instead of queueing more
                // fades; the overlay rises to full alpha in 0.25 s and falls back to zero in
                // another 0.25 s.
                closeButtonPressed.clearActions();
                closeButtonPressed.addAction(Actions.sequence(Actions.alpha(1f, .25f), Actions.alpha(0f, .25f)));
            }
        });
        background.addActor(closeButtonPressed);

        // The colour heading sits above the swatch rows at y 409 and 364, and the font heading
        // sits above the samples.
        txtSelectColor = new GameObject("txtSelectColor", false, true);
        txtSelectColor.setPositionXY(51, 460);
        txtSelectColor.folderName = "add_message";
        background.addActor(txtSelectColor);

        txtSelectFont = new GameObject("txtSelectFont", false, true);
        txtSelectFont.setPositionXY(51, 331);
        txtSelectFont.folderName = "add_message";
        background.addActor(txtSelectFont);

        // Every sample listener acts in touchDown, so a font is chosen as soon as the finger goes
        // down, not on release, and returning true marks the event handled.
        final ClickListener sample1Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setFontIndex(0);
                return true;
            }
        };

        // Samples are stacked top to bottom, with y falling from 276 to 29, and start tinted with
        // currentColor, which is black at this point.
        sample1 = new GameObject("sample01", false, true);
        sample1.setPositionXY(119, 276);
        sample1.folderName = "add_message";
        sample1.setTouchable(Touchable.enabled);
        sample1.addListener(sample1Listener);
        sample1.setColor(currentColor);
        background.addActor(sample1);

        final ClickListener sample2Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setFontIndex(1);
                return true;
            }
        };

        sample2 = new GameObject("sample02", false, true);
        sample2.setPositionXY(124, 221);
        sample2.folderName = "add_message";
        sample2.setTouchable(Touchable.enabled);
        sample2.addListener(sample2Listener);
        sample2.setColor(currentColor);
        background.addActor(sample2);

        final ClickListener sample3Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setFontIndex(2);
                return true;
            }
        };

        sample3 = new GameObject("sample03", false, true);
        sample3.setPositionXY(124, 151);
        sample3.folderName = "add_message";
        sample3.setTouchable(Touchable.enabled);
        sample3.addListener(sample3Listener);
        sample3.setColor(currentColor);
        background.addActor(sample3);

        final ClickListener sample4Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setFontIndex(3);
                return true;
            }
        };

        sample4 = new GameObject("sample04", false, true);
        sample4.setPositionXY(131, 88);
        sample4.folderName = "add_message";
        sample4.setTouchable(Touchable.enabled);
        sample4.addListener(sample4Listener);
        sample4.setColor(currentColor);
        background.addActor(sample4);

        final ClickListener sample5Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setFontIndex(4);
                return true;
            }
        };

        sample5 = new GameObject("sample05", false, true);
        sample5.setPositionXY(119, 29);
        sample5.folderName = "add_message";
        sample5.setTouchable(Touchable.enabled);
        sample5.addListener(sample5Listener);
        sample5.setColor(currentColor);
        background.addActor(sample5);

        // The swatches form a grid of six columns and two rows: x steps by 45 from 57 to 282, the
        // first row is at y 409 and the second at y 364.
        final ClickListener color1Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Each tap builds a new Color from its ARGB constant and hands it to
                // setCurrentColor; all twelve constants have alpha FF, so every pick is fully
                // opaque.
                setCurrentColor(colorFromHex(0xFFFFC835));
                return true;
            }
        };

        color1 = new GameObject("colorGold", false, true);
        color1.setPositionXY(57, 409);
        color1.folderName = "add_message";
        color1.setTouchable(Touchable.enabled);
        color1.addListener(color1Listener);
        background.addActor(color1);


        final ClickListener color2Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setCurrentColor(colorFromHex(0xFF36FD40));
                return true;
            }
        };

        color2 = new GameObject("colorGreen", false, true);
        color2.setPositionXY(102, 409);
        color2.folderName = "add_message";
        color2.setTouchable(Touchable.enabled);
        color2.addListener(color2Listener);
        background.addActor(color2);

        final ClickListener color3Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setCurrentColor(colorFromHex(0xFF7E60FF));
                return true;
            }
        };

        color3 = new GameObject("colorViolet", false, true);
        color3.setPositionXY(147, 409);
        color3.folderName = "add_message";
        color3.setTouchable(Touchable.enabled);
        color3.addListener(color3Listener);
        background.addActor(color3);


        final ClickListener color4Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setCurrentColor(colorFromHex(0xFFFF48F9));
                return true;
            }
        };

        color4 = new GameObject("colorPink", false, true);
        color4.setPositionXY(192, 409);
        color4.folderName = "add_message";
        color4.setTouchable(Touchable.enabled);
        color4.addListener(color4Listener);
        background.addActor(color4);

        final ClickListener color5Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setCurrentColor(colorFromHex(0xFFFF3D3E));
                return true;
            }
        };

        color5 = new GameObject("colorRed", false, true);
        color5.setPositionXY(237, 409);
        color5.folderName = "add_message";
        color5.setTouchable(Touchable.enabled);
        color5.addListener(color5Listener);
        background.addActor(color5);

        final ClickListener color6Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setCurrentColor(colorFromHex(0xFFFFFC0D));
                return true;
            }
        };

        color6 = new GameObject("colorYellow", false, true);
        color6.setPositionXY(282, 409);
        color6.folderName = "add_message";
        color6.setTouchable(Touchable.enabled);
        color6.addListener(color6Listener);
        background.addActor(color6);

        final ClickListener color7Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setCurrentColor(colorFromHex(0xFFDBFBF4));
                return true;
            }
        };

        color7 = new GameObject("colorLightblue", false, true);
        color7.setPositionXY(57, 364);
        color7.folderName = "add_message";
        color7.setTouchable(Touchable.enabled);
        color7.addListener(color7Listener);
        background.addActor(color7);

        final ClickListener color8Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setCurrentColor(colorFromHex(0xFF35FFB5));
                return true;
            }
        };

        color8 = new GameObject("colorTeal", false, true);
        color8.setPositionXY(102, 364);
        color8.folderName = "add_message";
        color8.setTouchable(Touchable.enabled);
        color8.addListener(color8Listener);
        background.addActor(color8);

        final ClickListener color9Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setCurrentColor(colorFromHex(0xFFFD7930));
                return true;
            }
        };

        color9 = new GameObject("colorOrange", false, true);
        color9.setPositionXY(147, 364);
        color9.folderName = "add_message";
        color9.setTouchable(Touchable.enabled);
        color9.addListener(color9Listener);
        background.addActor(color9);

        final ClickListener color10Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setCurrentColor(colorFromHex(0xFFA8A8A8));
                return true;
            }
        };

        color10 = new GameObject("colorGrey", false, true);
        color10.setPositionXY(192, 364);
        color10.folderName = "add_message";
        color10.setTouchable(Touchable.enabled);
        color10.addListener(color10Listener);
        background.addActor(color10);

        final ClickListener color11Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // With colour components of zero, this swatch decodes to (0, 0, 0, 1), the same
                // values currentColor starts with.
                setCurrentColor(colorFromHex(0xFF000000));
                return true;
            }
        };

        color11 = new GameObject("colorBlack", false, true);
        color11.setPositionXY(237, 364);
        color11.folderName = "add_message";
        color11.setTouchable(Touchable.enabled);
        color11.addListener(color11Listener);
        background.addActor(color11);

        final ClickListener color12Listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setCurrentColor(colorFromHex(0xFF2C77FF));
                return true;
            }
        };

        color12 = new GameObject("colorBlue", false, true);
        color12.setPositionXY(282, 364);
        color12.folderName = "add_message";
        color12.setTouchable(Touchable.enabled);
        color12.addListener(color12Listener);
        background.addActor(color12);
    }

    /**
     * The listener receives the new index together with the colour already in effect, so a font
     * pick never changes the colour.
     */
    private void setFontIndex(int i) {
        fontIndex = i;
        if (styleChangeListener != null) {
            styleChangeListener.fontChanged(fontIndex, currentColor);
        }

    }

    /**
     * The components are copied into currentColor rather than keeping the argument, so the samples
     * and any listener holding currentColor see the new value; the samples are re-tinted before
     * the listener is told.
     */
    private void setCurrentColor(Color color) {
        currentColor.set(color);
        sample1.setColor(currentColor);
        sample2.setColor(currentColor);
        sample3.setColor(currentColor);
        sample4.setColor(currentColor);
        sample5.setColor(currentColor);

        if (styleChangeListener != null) {
            styleChangeListener.colorChanged(currentColor);
        }
    }

    // hex is ARGB
    private Color colorFromHex(long hex) {
        // The masks are long constants, so each channel comes out in 0..255 even though the int
        // literals passed in have their top bit set and widen to negative longs; for 0xFFFF3D3E
        // this gives alpha 255, red 255, green 0x3D = 61 and blue 0x3E = 62.
        float alpha = (hex & 0xFF000000L) >> 24;
        float red = (hex & 0x00FF0000L) >> 16;
        float green = (hex & 0x0000FF00L) >> 8;
        float blue = (hex & 0x000000FFL);
        // Dividing by 255 maps each channel to 0..1, so the example above becomes red 1, green
        // about 0.239, blue about 0.243 and alpha 1.
        return new Color(red / 255f, green / 255f, blue / 255f, alpha / 255f);
    }

}
