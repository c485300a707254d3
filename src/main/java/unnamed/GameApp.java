package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The chat and social screen of the world: one page (a {@link ScrollingLog}) for the world chat
 * and one for each player a private chat was opened with, and the requests other players sent
 * ({@link ConfirmDialog}) waiting for an answer. GameWorldScreen calls it Ui.
 */
public final class GameApp extends GameScreen3 {

    private static final int CMD_BACK = 0;
    private static final int CMD_ACCEPT = 1;
    private static final int CMD_DECLINE = 2;

    public static GameApp instance;
    /** The screen itself, for the pages' layout. */
    public static GameApp view;
    /** The world screen whose exit command the pages take as their back command. */
    public static GameWorldScreen worldScreen;
    /** Width of the tab marker drawn at both sides of a page. */
    public static int panelWidth;

    /** Height kept free under a bottom-aligned page (the chat input line). */
    public int bottomInset;
    /** Page id of the world chat. */
    public int homeScreenId;
    public int currentIndex;
    /** The world chat page. */
    public ScrollingLog chatBox;

    private final Vector pages = new Vector();
    private final Vector dialogs = new Vector();
    private GameScreen3 returnScreen;

    /**
     * Sets the static fields first, so getInstance can return the object this constructor builds.
     */
    private GameApp() {
        instance = this;
        view = this;
        worldScreen = GameWorldScreen.getInstance();
        panelWidth = ScreenBase.cellSize;
        // One text line plus one cell, so the input line and its frame fit under the page.
        bottomInset = Game.font.getLineHeight() + ScreenBase.cellSize;
        homeScreenId = 0;
        // The world chat is always page 0, and no call here removes it.
        chatBox = new ScrollingLog(StringTable.worldMenuText, homeScreenId, null, null, true);
        pages.addElement(chatBox);
    }

    public static GameApp getInstance() {
        if (instance == null) {
            new GameApp();
        }
        return instance;
    }

    public final boolean isReady() {
        return chatBox != null && worldScreen != null;
    }

    public final ScrollingLog findScreen(int id) {
        for (int i = 0; i < pages.size(); i++) {
            ScrollingLog page = (ScrollingLog) pages.elementAt(i);
            if (page.index == id) {
                return page;
            }
        }
        return null;
    }

    public final ScrollingLog getScreen(int index) {
        if (index < 0 || index >= pages.size()) {
            return null;
        }
        return (ScrollingLog) pages.elementAt(index);
    }

    /** Opens (or creates) the private chat page with a player. */
    public final void selectEntry(int id, String label) {
        ScrollingLog page = findScreen(id);
        if (page == null) {
            page = new ScrollingLog(label, id, null, null, true);
            pages.addElement(page);
        }
        // An id that already has a page reuses it, so a second open never adds a duplicate.
        currentIndex = pages.indexOf(page);
        page.reset();
    }

    /** Shows the chat screen at a page. */
    public final void showScreen(ScrollingLog page) {
        if (page != null) {
            if (!pages.contains(page)) {
                pages.addElement(page);
            }
            currentIndex = pages.indexOf(page);
            page.reset();
        }
        // Passes the current screen as the return target, unless this screen is already showing.
        if (Game.currentScreen != this) {
            show(Game.currentScreen);
        }
    }

    /** Shows the chat screen; closing it returns to the given screen. */
    public final void showScreen(GameScreen3 back) {
        show(back);
    }

    public final void show(GameScreen3 back) {
        // Never stores this screen as its own return target, so Back cannot loop back to itself.
        if (back != this) {
            returnScreen = back;
        }
        super.show();
        // Opening the screen counts every message as read.
        unreadCount = 0;
        updateCommands();
    }

    /** Queues a request of another player; it is shown on top of the pages until answered. */
    public final void addDialog(ConfirmDialog dialog) {
        dialogs.addElement(dialog);
        // Off screen the commands are rebuilt by show(), so only a visible screen needs the
        // refresh.
        if (Game.currentScreen == this) {
            updateCommands();
        }
    }

    private ConfirmDialog topDialog() {
        // First in, first answered: the oldest request stays on top until it is answered.
        return dialogs.isEmpty() ? null : (ConfirmDialog) dialogs.elementAt(0);
    }

    private void updateCommands() {
        ConfirmDialog dialog = topDialog();
        if (dialog != null) {
            nextScreen = new MenuItem(dialog.accept.text, CMD_ACCEPT, this);
            backScreen = new MenuItem(dialog.decline.text, CMD_DECLINE, this);
        } else {
            nextScreen = null;
            backScreen = new MenuItem(StringTable.backLabel, CMD_BACK, this);
        }
        // This screen never offers a pause command.
        pauseScreen = null;
    }

    private void answer(MenuItem choice) {
        ConfirmDialog dialog = topDialog();
        if (dialog != null) {
            // Removed before it runs, so the rebuilt commands show the next request, even one
            // queued by this answer.
            dialogs.removeElement(dialog);
            choice.execute();
        }
        updateCommands();
    }

    @Override
    public final void onKeyReleased(int command) {
        ConfirmDialog dialog = topDialog();
        switch (command) {
            case CMD_ACCEPT:
                if (dialog != null) {
                    answer(dialog.accept);
                }
                break;
            case CMD_DECLINE:
                if (dialog != null) {
                    answer(dialog.decline);
                }
                break;
            case CMD_BACK:
                // With no return target, Back goes to the world screen.
                if (returnScreen != null) {
                    returnScreen.show();
                } else {
                    GameWorldScreen.getInstance().show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onKeyPressed(int code) {
        int action = Game.canvas.getGameAction(code);
        // Left and right stop at the first and last page and do not wrap.
        if (action == Canvas.LEFT && currentIndex > 0) {
            currentIndex--;
            getScreen(currentIndex).reset();
        } else if (action == Canvas.RIGHT && currentIndex < pages.size() - 1) {
            currentIndex++;
            getScreen(currentIndex).reset();
        }
    }

    @Override
    public final void onHide() {
        ScrollingLog page = getScreen(currentIndex);
        if (page != null) {
            page.update();
        }
    }

    @Override
    public final void paint(Graphics g) {
        Game.drawBackground(g);
        ScrollingLog page = getScreen(currentIndex);
        if (page != null) {
            Game.font.drawText(g, page.title, Game.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
            g.translate(0, Game.font.getLineHeight());
            page.paint(g);
            // Undoes all translation and clipping left by the page, so the dialog and the base
            // class draw in screen coordinates.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        }
        ConfirmDialog dialog = topDialog();
        if (dialog != null) {
            dialog.paint(g);
        }
        super.paint(g);
    }
}
