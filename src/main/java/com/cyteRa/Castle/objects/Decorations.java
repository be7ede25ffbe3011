/*
 * Builds a frame from four copies of the same "decoration" image arranged around the screen
 * centre. The whole group then turns one full circle every 360 seconds.
 */
package com.cyteRa.Castle.objects;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyteRa.CyteRaGame;
import com.cyteRa.objects.GameObject;

public class Decorations {

    public static void initDecorations(Group root) {

        final float centerX = CyteRaGame.VIRTUAL_GAME_WIDTH * 0.5f;
        final float centerY = CyteRaGame.VIRTUAL_GAME_HEIGHT * 0.5f;
        final int decorationWidth = 500;

        // Placing root at the centre puts its children's (0, 0) there.
        root.setPosition(centerX, centerY);

        GameObject decorationLeftTop = new GameObject("decoration", false, true);
        decorationLeftTop.setRotation(0);
        // Each copy sits with its left edge 500 units left of the centre; this first one stays
        // unrotated.
        decorationLeftTop.setPosition(-decorationWidth, 0);
        decorationLeftTop.folderName = "main";
        root.addActor(decorationLeftTop);

        GameObject decorationRightTop = new GameObject("decoration", false, true);
        // Origin (500, 0) falls on the centre, so the -90, -180 and 90 rotations swing the other
        // copies around it into the remaining three positions.
        decorationRightTop.setOrigin(decorationWidth, 0);
        decorationRightTop.setRotation(-90);
        decorationRightTop.setPosition(-decorationWidth, 0);
        decorationRightTop.folderName = "main";
        root.addActor(decorationRightTop);

        GameObject decorationRightBottom = new GameObject("decoration", false, true);
        decorationRightBottom.setOrigin(decorationWidth, 0);
        decorationRightBottom.setRotation(-180);
        decorationRightBottom.setPosition(-decorationWidth, 0);
        decorationRightBottom.folderName = "main";
        root.addActor(decorationRightBottom);

        GameObject decorationLeftBottom = new GameObject("decoration", false, true);
        decorationLeftBottom.setOrigin(decorationWidth, 0);
        decorationLeftBottom.setRotation(90);
        decorationLeftBottom.setPosition(-decorationWidth, 0);
        decorationLeftBottom.folderName = "main";
        root.addActor(decorationLeftBottom);


        // -360 degrees over 360 s is one degree per second; the single-action sequence is wrapped
        // in forever so it repeats.
        root.addAction(Actions.forever(
                Actions.sequence(
                        Actions.rotateBy(-360, 360)
                )
        ));
    }
}
