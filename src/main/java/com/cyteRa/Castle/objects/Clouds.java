/*
 * Fills a group with eight clouds at fixed heights, each with a random size, start and speed.
 * Every cloud pulses its scale forever and drifts right across the virtual screen, looping back
 * from just off the left edge.
 */
package com.cyteRa.Castle.objects;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyteRa.CyteRaGame;
import com.cyteRa.objects.GameObject;

import java.util.Random;

public class Clouds {

    public static void initClouds(Group root) {

        initCloud(root, 60);
        initCloud(root, 180);
        initCloud(root, 240);
        initCloud(root, 340);
        initCloud(root, 0);
        initCloud(root, 420);
        initCloud(root, 130);
        initCloud(root, 310);

    }

    private static void initCloud(Group root, int y) {

        // A separate Random per cloud gives each its own size, speed and start.
        Random rand = new Random();

        GameObject cloud = new GameObject("cloud", false, true);
        cloud.setOrigin(160, 160);
        cloud.folderName = "main";
        root.addActor(cloud);

        final int start = -320;
        // A pass runs from x = -320 to the right edge, so its length is the width plus 320; for a
        // width of 1280 that is 1600.
        final int length = CyteRaGame.VIRTUAL_GAME_WIDTH + -start;
        // Scale is one of 1.0, 0.9 and so on down to 0.1.
        float scale = 1 - rand.nextInt(10) * 0.1f;
        // Seconds per full pass, from 120 to 299.
        int duration = rand.nextInt(180) + 120;

        // The start lies in the left half; with width 1280, randX 400 and duration 200, the first
        // move covers 1200 units in 200 / 1600 * 1200 = 150 s, the same 8 units per second as
        // later passes.
        int randX = rand.nextInt(CyteRaGame.VIRTUAL_GAME_WIDTH / 2);

        cloud.setPositionXY(randX , y);
        cloud.setScale(scale);

        // Scale breathes 0.02 above and below its base, 4 s each way.
        cloud.addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(scale + 0.02f, scale + 0.02f, 4, Interpolation.sine), Actions.scaleTo(scale - 0.02f, scale - 0.02f, 4, Interpolation.sine)
        )));
        // first pass covers the remaining distance at the same speed as the looped passes
        cloud.addAction(Actions.sequence(
                Actions.moveBy(length - randX, 0, (float) duration / length * (length - randX)),
                Actions.moveTo(start, y, 0),
                Actions.forever(
                Actions.sequence(
                        Actions.moveBy(length, 0, duration),
                        Actions.moveBy(-length, 0, 0)
                )
        )));
    }
}
