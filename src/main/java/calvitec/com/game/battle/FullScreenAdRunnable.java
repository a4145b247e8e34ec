/*
 * Runnable posted to the main handler that shows the held full-screen video ad on the activity.
 */
package calvitec.com.game.battle;

class FullScreenAdRunnable implements Runnable
{
    final GTS activity;

    FullScreenAdRunnable(GTS activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.fullScreenAd.showFullScreenVideoAd(activity.activity);
    }
}
