package com.cyteRa.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.cyteRa.Castle.CastleGame;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.ActionResolver;
import com.cyteRa.screens.AbstractScreen;

import org.junit.rules.ExternalResource;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs CastleGame (or the game of newGame) in an 800 x 480 LWJGL3 window (or the size given) on
 * its own thread, with a resolver that records its calls (or none). Every call into the game goes
 * to the render thread; input goes through the game's stage in virtual coordinates.
 */
public class GameRule extends ExternalResource {

	/** Resolver calls, each as "name arg1 arg2...". */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** Answers of the resolver by method name; booleans default to false, numbers to 0. */
	public final Map<String, Object> answers = Collections.synchronizedMap(new HashMap<String, Object>());
	/** Last argument of each resolver call by method name. */
	public final Map<String, Object> lastArg = Collections.synchronizedMap(new HashMap<String, Object>());
	public final ActionResolver resolver;
	public CyteRaGame game;
	/** Highest loading-text alpha drawn before the first screen was shown. */
	public volatile float loadingAlphaBeforeFirstScreen;
	/** While true the game sees BACK held. */
	public volatile boolean back;
	/** When set, the pointer's per-frame movement in pixels that the game reads. */
	public volatile Integer deltaX;
	public Thread thread;

	private final int width, height;

	public GameRule(boolean withResolver) {
		this(withResolver, 800, 480);
	}

	public GameRule(boolean withResolver, int width, int height) {
		this.width = width;
		this.height = height;
		resolver = withResolver ? (ActionResolver) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{ActionResolver.class}, (proxy, method, args) -> {
					StringBuilder call = new StringBuilder(method.getName());
					if (args != null) for (Object arg : args) call.append(' ').append(arg);
					calls.add(call.toString());
					if (args != null) lastArg.put(method.getName(), args[args.length - 1]);
					Object answer = answers.get(method.getName());
					if (answer != null) return answer;
					if (method.getReturnType() == boolean.class) return false;
					if (method.getReturnType() == int.class) return 0;
					return null;
				}) : null;
	}

	/** The game to run; it counts created down once create() has run. */
	protected CyteRaGame newGame(final CountDownLatch created) {
		return new CastleGame(resolver) {
			@Override
			public void create() {
				super.create();
				created.countDown();
			}

			@Override
			public void render() {
				super.render();
				if (getScreen() == null) {
					loadingAlphaBeforeFirstScreen = Math.max(loadingAlphaBeforeFirstScreen, loadingTxt.getColor().a);
				}
			}
		};
	}

	@Override
	protected void before() throws Throwable {
		final CountDownLatch created = new CountDownLatch(1);
		game = newGame(created);
		thread = new Thread(() -> {
			Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
			config.setWindowedMode(width, height);
			config.disableAudio(true);
			config.setPreferencesConfig("target/test-prefs/", com.badlogic.gdx.Files.FileType.Local);
			new Lwjgl3Application(game, config) {
				@Override
				public Lwjgl3Input createInput(Lwjgl3Window window) {
					Lwjgl3Input input = super.createInput(window);
					return (Lwjgl3Input) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Lwjgl3Input.class},
							(proxy, method, args) -> {
								if (method.getName().equals("isKeyPressed") && (Integer) args[0] == Input.Keys.BACK) return back;
								if (method.getName().equals("getDeltaX") && args == null && deltaX != null) return deltaX;
								try {
									return method.invoke(input, args);
								} catch (InvocationTargetException e) {
									throw e.getCause();
								}
							});
				}
			};
		}, "gdx");
		thread.setDaemon(true);
		thread.start();
		assertTrue("game created", created.await(60, TimeUnit.SECONDS));
	}

	@Override
	protected void after() {
		Gdx.app.postRunnable(() -> Gdx.app.exit());
		try {
			thread.join(20000);
		} catch (InterruptedException ignored) {
		}
	}

	/** Runs the call on the render thread and returns its result. */
	public <T> T gl(Callable<T> call) {
		final Object[] result = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(() -> {
			try {
				result[0] = call.call();
			} catch (Throwable t) {
				result[1] = t;
			}
			done.countDown();
		});
		try {
			assertTrue("render thread answered", done.await(20, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (result[1] != null) throw new AssertionError(result[1]);
		@SuppressWarnings("unchecked") T value = (T) result[0];
		return value;
	}

	public void run(Runnable runnable) {
		gl(() -> {
			runnable.run();
			return null;
		});
	}

	public void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			if (gl(condition)) return;
			sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public AbstractScreen screen() {
		return gl(() -> (AbstractScreen) game.getScreen());
	}

	/** Waits until the named screen is shown, in place and taking touches. */
	public AbstractScreen waitForScreen(String name) {
		waitFor("screen " + name, () -> {
			AbstractScreen s = (AbstractScreen) game.getScreen();
			return s != null && s.getScreenName().equals(name) && s.getRootGroup().getX() == 0
					&& s.getRootGroup().getTouchable() == Touchable.enabled
					&& s.getRootGroup().getActions().size == 0;
		});
		sleep(100);
		return screen();
	}

	/** Goes to the main menu through the game's own screen change. */
	public void toMenu() {
		run(() -> CyteRaGame.mScreenChangeHelper.changeScene("mainMenu", false));
		waitForScreen("mainMenu");
	}

	private static int screenX(float x) {
		return Math.round(CyteRaGame.START_X + x / CyteRaGame.VIRTUAL_X_RATIO);
	}

	private static int screenY(float y) {
		return Math.round(Gdx.graphics.getHeight() - (CyteRaGame.START_Y + y / CyteRaGame.VIRTUAL_Y_RATIO));
	}

	public void tap(float x, float y) {
		run(() -> {
			CyteRaGame.gameStage.touchDown(screenX(x), screenY(y), 0, 0);
			CyteRaGame.gameStage.touchUp(screenX(x), screenY(y), 0, 0);
		});
		sleep(50);
	}

	/** Presses at the start, moves in steps to the end and releases there. */
	public void drag(float x1, float y1, float x2, float y2) {
		run(() -> {
			CyteRaGame.gameStage.touchDown(screenX(x1), screenY(y1), 0, 0);
			for (int i = 1; i <= 10; i++) {
				CyteRaGame.gameStage.touchDragged(screenX(x1 + (x2 - x1) * i / 10), screenY(y1 + (y2 - y1) * i / 10), 0);
			}
			CyteRaGame.gameStage.touchUp(screenX(x2), screenY(y2), 0, 0);
		});
		sleep(50);
	}

	/** The actor with that name under the root of the shown screen. */
	public <T extends Actor> T find(String name) {
		return gl(() -> ((AbstractScreen) game.getScreen()).getRootGroup().findActor(name));
	}

	public static List<Actor> all(Group group, Class<?> type) {
		List<Actor> found = new ArrayList<Actor>();
		for (Actor actor : group.getChildren()) {
			if (type.isInstance(actor)) found.add(actor);
			if (actor instanceof Group) found.addAll(all((Group) actor, type));
		}
		return found;
	}

	public int countCalls(String prefix) {
		synchronized (calls) {
			int n = 0;
			for (String call : calls) if (call.startsWith(prefix)) n++;
			return n;
		}
	}
}
