/*
 * MIDlet entry point: startApp builds the game, shows Game.screen and runs the game on its own
 * thread; destroyApp clears the display and gameScreen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet
{
    public static GameMIDlet instance;
    public static Game gameScreen;
    
    public GameMIDlet() {
        GameMIDlet.instance = this;
    }
    
    public void startApp() throws MIDletStateChangeException {
        // Prevents a second game when startApp runs again after a pause.
        if (GameMIDlet.gameScreen == null) {
            GameMIDlet.gameScreen = Game.create();
            Display.getDisplay(this).setCurrent(Game.screen);
            new Thread(GameMIDlet.gameScreen).start();
        }
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(final boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
        this.notifyDestroyed();
        GameMIDlet.gameScreen = null;
    }
}
