package unnamed;

/** The race that BattleScreen.open started: its racers, its phase and when its time runs out. */
final class PlayLimit {

    static SpriteActor[] racers;
    static long endTime;
    static boolean starting;
    static boolean betting;

    private PlayLimit() {
    }

    static void start(SpriteActor[] raceRacers, short secondsLeft, boolean raceStarting, boolean raceBetting) {
        racers = raceRacers;
        // secondsLeft is widened to long before multiplying; e.g. 90 gives now + 90000 ms.
        endTime = System.currentTimeMillis() + secondsLeft * 1000L;
        starting = raceStarting;
        betting = raceBetting;
    }
}
