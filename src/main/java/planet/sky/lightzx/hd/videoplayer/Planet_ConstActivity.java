package planet.sky.lightzx.hd.videoplayer;

public class Planet_ConstActivity {
    // Turns the interstitial ads of the lists and the player on or off.
    public static boolean isActive_adMob = true;
}
