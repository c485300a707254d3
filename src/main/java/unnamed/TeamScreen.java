package unnamed;

import java.util.Vector;

/** The members of a team on the current map, shown in the tabbed panel. */
public final class TeamScreen {
    private static TeamScreen instance;
    public byte selectedTeam = -1;

    public static TeamScreen getInstance() {
        if (instance == null) {
            instance = new TeamScreen();
        }
        return instance;
    }

    public final void open() {
        Vector rows = new Vector();
        for (int i = 0; i < WorldMap.entityList.size(); i++) {
            Drawable entity = (Drawable) WorldMap.entityList.elementAt(i);
            if (entity.alpha == 0 && ((Actor3) entity).team == selectedTeam) {
                rows.addElement(new MenuItem(((Actor3) entity).label, 0));
            }
        }
        String[] titles = new String[1];
        titles[0] = StringTable.viewTeamLabel;
        Vector[] pages = new Vector[1];
        pages[0] = rows;
        Behavior.getInstance().setTabs(titles, pages, null);
        if (Game.currentScreen != Behavior.getInstance()) {
            Behavior.getInstance().show();
        }
    }
}
