/*
 * Runnable posted to the main handler that shows the held save reward ad.
 */
package calvitec.com.game.battle;

class SaveRewardRunnable implements Runnable
{
    final GTS activity;

    SaveRewardRunnable(GTS activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.saveRewardAd.showRewardVideoAd(activity.activity);
    }
}
