package com.cyteRa.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.cyteRa.CyteRaGame;
import com.cyteRa.objects.GameObject;

public class GameStage extends Stage {
    
    public GameStage(Viewport viewport) {
        super(viewport);
    }
    
    /**
     * Transforms the screen coordinates to the stage's coordinate system using the game's
     * virtual ratios, shifted by the page the camera is currently showing.
     */
    @Override
    public Vector2 screenToStageCoordinates(Vector2 out) {
        
        // Page offset of the camera. It only matches when the camera sits exactly on the centre of
        // page 0, 1 or 2; any other x, for example mid-scroll, leaves it at 0. With width W and
        // camera x = 1.5W, the offset is W.
        int pageOffset = 0;

        if(CyteRaGame.camera.position.x == CyteRaGame.VIRTUAL_GAME_WIDTH/2) pageOffset = 0;
        else if(CyteRaGame.camera.position.x == CyteRaGame.VIRTUAL_GAME_WIDTH/2+CyteRaGame.VIRTUAL_GAME_WIDTH) pageOffset = CyteRaGame.VIRTUAL_GAME_WIDTH;
        else if(CyteRaGame.camera.position.x == CyteRaGame.VIRTUAL_GAME_WIDTH/2+CyteRaGame.VIRTUAL_GAME_WIDTH*2) pageOffset = CyteRaGame.VIRTUAL_GAME_WIDTH*2;
        
            out.x = (out.x - CyteRaGame.START_X) * CyteRaGame.VIRTUAL_X_RATIO;
            // Screen y grows downward and stage y grows upward, so y is flipped against the window
            // height before scaling.
            out.y = (Gdx.graphics.getHeight() - out.y - CyteRaGame.START_Y) * CyteRaGame.VIRTUAL_Y_RATIO;
            out.x += pageOffset;

        return out;
    }
    
    /**
     * Only the first pointer is dispatched; touch down filtering on GameObject is enabled
     * while the event is handled. Other pointers are consumed.
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Only the first pointer reaches the actors. Returning true for other pointers consumes
        // extra fingers, so multitouch never starts a second gesture.
        if(pointer<=0) {
            GameObject.setFilterTouchDownEvent(true);
            boolean rv = super.touchDown(x, y, pointer, button);
            GameObject.setFilterTouchDownEvent(false);
            return  rv;
        }else {
            return true;
        }
    }
    
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return  super.touchUp(x, y, pointer, button);
    }
    
    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return  super.touchDragged(x, y, pointer);
    }
}
