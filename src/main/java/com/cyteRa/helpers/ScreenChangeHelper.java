/*
 * Keeps the current screen and the screens numbered next to it loaded, and animates each switch
 * between numbered screens. changeScene makes a screen current and queues it and the screens
 * numbered one above and one below it. think, when polled, unloads loaded screens more than one
 * number away and starts loadScene on the head of the queue. Loading and unloading each run on one
 * background thread held in a static field, and neither starts while either is alive. When the
 * current screen's atlas is ready, setScreen runs on the render thread and slides or fades from
 * the old screen over half a second.
 */
package com.cyteRa.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.SkinController;
import com.cyteRa.enums.SChangeType;
import com.cyteRa.screens.AbstractScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenChangeHelper {
	
	/**
	 * Shared by all instances; loadScene, unLoadScene and isPreloadingStopped treat a null or dead
	 * thread as idle.
	 */
	private static Thread loadingThread = null;
	private static Thread clearSkinThread = null;

	/**
	 * Per-second alpha rate of the loading text, flipped between +2 and -2 by changeLoadingAlpha.
	 */
	private float loadingAlphaChange = 2;

	/**
	 * Queue of screens awaiting atlas loading; loadScene only takes index 0. The three lists are
	 * synchronized because the worker threads change them too.
	 */
	private final List<AbstractScreen> isLoadingScreens = Collections.synchronizedList( new ArrayList<AbstractScreen>() );
	/**
	 * Screens whose skins are being cleared; loadScene and unLoadScene skip them until the unload
	 * thread removes them.
	 */
	private final List<AbstractScreen> isUnLoadingScreens = Collections.synchronizedList( new ArrayList<AbstractScreen>() );
	private final List<AbstractScreen> loadedScreens = Collections.synchronizedList( new ArrayList<AbstractScreen>() );
	public boolean showLoadingTxt = false;

	/**
	 * Screen last chosen by changeScene; it may still be loading and so differ from
	 * game.getScreen().
	 */
	private AbstractScreen currScreen = null;
	/**
	 * Countdown in seconds that limits think's unload and load pass to one every 0.1 s.
	 */
	private float thinkTimer = 0;
	private CyteRaGame game;
	/**
	 * Runs the end-of-transition task; sceneMoveTask is kept so a new setScreen can cancel a
	 * pending one.
	 */
	private final Timer sceneMoveTimer = new Timer();
	private TimerTask sceneMoveTask;
	/**
	 * When true, a loading screen also waits for ImageCache.updateState, so every queued asset
	 * must finish, not just the screen's atlas.
	 */
	private boolean respectAllResources = false;
	private SChangeType screenChangeType = SChangeType.SWIPE; 
	/**
	 * Outgoing screen during a transition; non-null means a switch is in progress and think
	 * pauses.
	 */
	private AbstractScreen currScreenToDraw;

    public ScreenChangeHelper(SChangeType changeType, boolean respectAllResources) {
        this.respectAllResources = respectAllResources;
        this.screenChangeType = changeType;
    }
    
    public void setGame(CyteRaGame game){
    	this.game = game;
    }

    /**
     * Pulses the loading text between alpha 0.5 and 1 at 2 units per second, so each half swing
     * takes 0.25 s; at a 1/60 s frame the alpha moves by about 0.033. Hidden text is forced to
     * alpha 0, so when it is shown again it starts from 0.5 because any alpha at or below that is
     * clamped up.
     */
    public void changeLoadingAlpha() {

		if (showLoadingTxt) {

			if (game.loadingTxt.getColor().a <= 0.5f) {
				game.loadingTxt.getColor().a = 0.5f;
				loadingAlphaChange = 2f;
			}
			game.loadingTxt.getColor().a += loadingAlphaChange
					* Gdx.graphics.getDeltaTime();
			if (game.loadingTxt.getColor().a >= 1f) {
				game.loadingTxt.getColor().a = 1f;
				loadingAlphaChange = -2f;
			}
		} else {
			game.loadingTxt.getColor().a = 0f;
		}

	}

	public void think() {
		changeLoadingAlpha();
		// Nothing is loaded or unloaded before the first changeScene or while a transition is
		// animating.
		if (currScreen != null && currScreenToDraw == null) {
			if (thinkTimer <= 0) {
				for (int i = 0; i < loadedScreens.size(); i++) {
	
					// Keeps only screens within one number of the current one; with current number
					// 3, screens 2, 3 and 4 stay, while 1 and 5 are unloaded.
					if ((loadedScreens.get(i).getScreenNumb() > currScreen
							.getScreenNumb() + 1)
							|| (loadedScreens.get(i).getScreenNumb() < currScreen
									.getScreenNumb() - 1)) {
						
							// The screen the game still shows is spared, since currScreen may
							// already point at a screen that has not been set yet.
							if((game.getScreen().equals(loadedScreens.get(i)))==false){
								unLoadScene(loadedScreens.get(i));
							}
	
					}
				}
	
				loadScene();
	
				// The next pass happens once the frame deltas add up past 0.1 s.
				thinkTimer = 0.1f;
	
			} else {
				thinkTimer -= Gdx.graphics.getDeltaTime();
			}
		}
	}

    /**
     * Interrupts both workers and drops the references so loadScene and unLoadScene can start new
     * ones.
     */
    public void resetLoadingThread() {
        if (loadingThread != null) {
            loadingThread.interrupt();
            loadingThread = null;
        }
        if (clearSkinThread != null) {
            clearSkinThread.interrupt();
            clearSkinThread = null;
        }
    }

	/**
	 * True when neither worker thread is alive or none was started.
	 */
	public boolean isPreloadingStopped() {
		return ((loadingThread == null || !loadingThread.isAlive()) &&
    			(clearSkinThread == null || !clearSkinThread.isAlive()));
	}
    
    /**
     * Synchronized so overlapping calls cannot start two loading threads. Does nothing while
     * either worker is alive, so a load never starts during an unload.
     */
    public synchronized void loadScene() {
    	
    	if(isLoadingScreens.size()!=0 && (loadingThread == null || !loadingThread.isAlive()) 
    			&& (clearSkinThread == null || !clearSkinThread.isAlive())) {
			AbstractScreen s = null;
			try{
				s = isLoadingScreens.get(0);
			}catch (Exception e) {
				e.printStackTrace();
				System.out.println("isLoadingScreens is empty, nothing to load!");
			}
			final AbstractScreen finalS = s;

			// An already loaded head is just dropped from the queue; a head that is still
			// unloading stays queued and is retried on a later pass.
			if (loadedScreens.contains(s)) {
				isLoadingScreens.remove(s);
			} else if(s!=null && isUnLoadingScreens.contains(s) == false){
				// Queues the atlas on the AssetManager, which only makes progress through
				// ImageCache.update, outside this thread.
				ImageCache.load(s.getScreenName());

		    	// Reset so that, with respectAllResources, the wait below lasts until a later
		    	// ImageCache.update reports the whole queue finished.
		    	ImageCache.updateState = false;

				loadingThread = new Thread(new Runnable() {

					@Override
					public void run() {
						finalS.onPreLoad();
						String sceneNameToCheck = "data/atlas/" + finalS.getScreenName() + "/" + finalS.getScreenName() + ".pack";

						// Polls every 100 ms; a null manager, after ImageCache.resetStaticFields,
						// also ends the wait.
						while (ImageCache.getManager()!=null &&
								(ImageCache.getManager().isLoaded(sceneNameToCheck) == false ||
										(respectAllResources && !ImageCache.updateState))) {

							try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
					    }
						
						// Skins are set on this worker thread by walking the screen's actor tree.
						setSkins(finalS.getRootGroup());

						isLoadingScreens.remove(finalS);
						loadedScreens.add(finalS);

						// Only the screen that is still current is shown; neighbors finish loading
						// without being shown. The switch is posted because it works on the stage
						// batch and the game screen, which belong to the render thread.
						if (currScreen.getScreenNumb() == finalS
								.getScreenNumb()) {
							Gdx.app.postRunnable(new Runnable() {

								@Override
								public void run() {
									showLoadingTxt = false;
				

									setScreen(finalS);
								}
							});
						}

					}
				}, "loadScene");
				loadingThread.start();
			}
	    	
	    }
    	
    }
    
    public void unLoadScene(final AbstractScreen s) {
    	// Only a loaded screen that is neither queued for loading nor unloading is taken, and only
    	// while both workers are idle; otherwise think retries on a later pass.
    	if(s != null && loadedScreens.contains(s) == true && isUnLoadingScreens.contains(s) == false && isLoadingScreens.contains(s) == false &&
    			(loadingThread == null || !loadingThread.isAlive()) 
    			&& (clearSkinThread == null || !clearSkinThread.isAlive())) {
			Gdx.app.log("Start Unload", ""+s.getScreenName());
    		// Moving the screen into isUnLoadingScreens before the worker starts keeps loadScene
    		// from reloading it while its skins are cleared.
    		loadedScreens.remove(s);
    		
    		isUnLoadingScreens.add(s);
    		// The atlas is unloaded at once on the calling thread; only onPreUnLoad and the skin
    		// clearing run in the background.
    		ImageCache.unload(s.getScreenName());
    		final Group group = s.getRootGroup();

			clearSkinThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					s.onPreUnLoad();

					clearSkins(group);
					isUnLoadingScreens.remove(s);

					Gdx.app.log("End Unload", ""+s.getScreenName());
				}
			}, "unLoadScene");
			clearSkinThread.start();

	    }
    }
    
    public void gamePaused() {
    	
    }
    
    public void gameResumed() {
    	// Shows the pulsing loading text after a resume; it stays on until a later changeScene or
    	// a finished load sets it false.
    	showLoadingTxt = true;
    }
    
    /**
     * Draw current screen before changing
     */
    public synchronized void drawCurrScreenSafely() {
    	// Renders the outgoing screen while its exit animation runs; nothing is drawn once the end
    	// task clears it.
    	if(currScreenToDraw!=null) {
			currScreenToDraw.render(Gdx.graphics.getDeltaTime());
		}
    }
    
    /**
     * Switches the game to s, which is already loaded, and runs the exit and entry animations.
     */
    private void setScreen(final AbstractScreen s) {
		try{
			// Ends a batch that may be mid-draw; the exception thrown by a batch that is not
			// drawing is ignored.
			CyteRaGame.gameStage.getBatch().end();
		}catch (Exception e) {
		}
		// Cancels a still pending end task from an earlier switch so it cannot place the earlier
		// screen after this switch starts.
		if(sceneMoveTask!=null) {
			sceneMoveTask.cancel();
			sceneMoveTimer.purge();
		}
		
		// Captured before game.setScreen so the old screen can keep being drawn; it is null on the
		// first switch, which skips the animation.
		currScreenToDraw = ((AbstractScreen) (game.getScreen()));
		game.setScreen(s);
    	
    	if(currScreenToDraw!=null) {
    		s.render(0);
    		currScreenToDraw.render(0);
    		
    		// The shared animation cache is emptied on every animated switch.
    		ImageCache.animations.clear();

    		
    		switch(screenChangeType) {
    		case SWIPE :
    			// A higher-numbered target slides in from the right while the old screen leaves to
    			// the left; going from 2 to 3 moves the old root from 0 to -width and the new one
    			// from width to 0. Going back mirrors this.
    			if(currScreenToDraw.getScreenNumb()<s.getScreenNumb()) {
    				currScreenToDraw.getRootGroup().clearActions();
    				currScreenToDraw.getRootGroup().setPosition(0, 0);
    				currScreenToDraw.getRootGroup().addAction(Actions.moveTo(CyteRaGame.VIRTUAL_GAME_WIDTH*-1, 0, 0.5f, Interpolation.sineIn));
    				
    				s.getRootGroup().clearActions();
    				s.getRootGroup().setPosition(CyteRaGame.VIRTUAL_GAME_WIDTH, 0);
    				s.getRootGroup().addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.sineIn));
    			}else {
    				currScreenToDraw.getRootGroup().clearActions();
    				currScreenToDraw.getRootGroup().setPosition(0, 0);
    				currScreenToDraw.getRootGroup().addAction(Actions.moveTo(CyteRaGame.VIRTUAL_GAME_WIDTH, 0, 0.5f, Interpolation.sineIn));
    				
    				s.getRootGroup().clearActions();
    				s.getRootGroup().setPosition(CyteRaGame.VIRTUAL_GAME_WIDTH*-1, 0);
    				s.getRootGroup().addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.sineIn));
    			}
    			break;
    		// Cross-fades: the old root goes from alpha 1 to 0 and the new root from 0 to 1, both
    		// over 0.5 s.
    		case FADE :
    			currScreenToDraw.getRootGroup().clearActions();
    			currScreenToDraw.getRootGroup().getColor().a = 1f;
    			currScreenToDraw.getRootGroup().addAction(Actions.fadeOut(0.5f));
    			
    			s.getRootGroup().clearActions();
    			s.getRootGroup().getColor().a = 0f;
    			s.getRootGroup().addAction(Actions.fadeIn(0.5f));
    			break;
    			
    		}
    	}
    	
    	// Runs on the Timer thread after the 0.5 s animations. onScenePlaced, which may free GL
    	// resources, and the clearing of currScreenToDraw run on the render thread.
    	sceneMoveTask = new TimerTask() {
			@Override
			public void run() {
				s.getRootGroup().setTouchable(Touchable.enabled);

				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						s.onScenePlaced();
						currScreenToDraw = null;
					}
				});
			}
		};
		
		// 500 ms matches the 0.5 s actions, so the task fires as the animation ends; it is
		// scheduled even on the first switch, so onScenePlaced always comes half a second later.
		sceneMoveTimer.schedule(sceneMoveTask, 500);
	}

    
    public AbstractScreen getCurrScreen() {
		return currScreen;
	}
    
    public void changeScene(String sceneName) {
    	changeScene(sceneName, true);
    }

    /**
     * Does nothing when the name matches the current screen. An unloaded target shows the loading
     * text and is set by its loading thread; a loaded one is set at once. The current screen is
     * appended to the queue before its neighbors.
     */
    public void changeScene(String sceneName, boolean forward) {
        if (currScreen == null) {
        	AbstractScreen s = getScene(sceneName);

        	currScreen = s;
        	// forward picks which entry hook the screen gets; the one-argument overload passes
        	// true.
        	if(forward){
        		currScreen.cameFromPrevScene();
        	}else {
        		currScreen.cameFromNextScene();
        	}
        	if(loadedScreens.contains(s) == false) {
        		isLoadingScreens.add(s);
        		showLoadingTxt = true;
        	}else {
        		showLoadingTxt = false;
        		setScreen(s);
        	}
        	
        	// Prefetches the screens numbered one above and one below, each only if neither loaded
        	// nor already queued; getScene returns null past either end, and that case is skipped.
        	s = getScene(currScreen.getScreenNumb()+1);
        	if(s!=null && loadedScreens.contains(s) == false && isLoadingScreens.contains(s) == false) {
        		isLoadingScreens.add(s);
        	}

        	s = getScene(currScreen.getScreenNumb()-1);
        	if(s!=null && loadedScreens.contains(s) == false && isLoadingScreens.contains(s) == false) {
        		isLoadingScreens.add(s);
        	}
        	
        }else if(currScreen!=null && sceneName.equals(currScreen.getScreenName()) == false) {
        	AbstractScreen s = getScene(sceneName);

        	currScreen = s;
        	if(forward){
        		currScreen.cameFromPrevScene();
        	}else {
        		currScreen.cameFromNextScene();
        	}
        	if(loadedScreens.contains(s) == false) {
        		isLoadingScreens.add(s);
        		showLoadingTxt = true;
        	}else {
        		showLoadingTxt = false;
        		setScreen(s);
        	}
        	
        	s = getScene(currScreen.getScreenNumb()+1);
        	if(s!=null && loadedScreens.contains(s) == false && isLoadingScreens.contains(s) == false) {
        		isLoadingScreens.add(s);
        	}
        	
        	s = getScene(currScreen.getScreenNumb()-1);
        	if(s!=null && loadedScreens.contains(s) == false && isLoadingScreens.contains(s) == false) {
        		isLoadingScreens.add(s);
        	}
        	
        }
    }
    
    /**
     * Depth-first walk over an actor tree: a SkinController drops its skin and its own Group is
     * walked if it has children, while other Groups are walked directly. A failing child is logged
     * and the walk moves on to the next sibling.
     */
    private void clearSkins(Group group) {
    	
    	for(int i=0;i<group.getChildren().size;i++) {
    		try {
				Object object = group.getChildren().get(i);
				
				if(object instanceof SkinController){
					SkinController controller = ((SkinController)(object));
					controller.clearSkin();
					if(controller.getObject().getChildren().size != 0){
						clearSkins(controller.getObject());					
					}
				}else if(object instanceof Group){
					clearSkins((Group)(object));
				}
			} catch (Exception e) {
				Gdx.app.log("CakePopShop", "clear skins failed");
			}
    	}
    }
    
    /**
     * Mirror of clearSkins, calling setSkin in the same tree order.
     */
    private void setSkins(Group group) {
    	for(int i=0;i<group.getChildren().size;i++) {
    		try {
				Object object = group.getChildren().get(i);
				
				if(object instanceof SkinController){
					SkinController controller = ((SkinController)(object));
					controller.setSkin();
					if(controller.getObject().getChildren().size != 0){
						setSkins(controller.getObject());					
					}
				}else if(object instanceof Group){
					setSkins((Group)(object));
				}
			} catch (Exception e) {
				Gdx.app.log("CakePopShop", "set skins failed");
			}
    	}
    }
	
	/**
	 * Linear search over game.getGameScreens(); returns the first match, or null when none
	 * matches.
	 */
	private AbstractScreen getScene(String sceneName) {
		for (AbstractScreen s: game.getGameScreens()) {
			if(s.getScreenName().equals(sceneName)) {
				return s;
			}
		}
		return null;
	}
	
	private AbstractScreen getScene(int sceneNumb) {
		for (AbstractScreen s: game.getGameScreens()) {
			if(s.getScreenNumb() == sceneNumb) {
				return s;
			}
		}
		return null;
	}
}
