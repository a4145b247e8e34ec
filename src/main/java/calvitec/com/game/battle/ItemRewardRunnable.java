/*
 * Runnable posted to the main handler that shows the held item reward ad.
 */
package calvitec.com.game.battle;

class ItemRewardRunnable implements Runnable
{
    final GTS activity;

    ItemRewardRunnable(GTS activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.rewardAd.showRewardVideoAd(activity.activity);
    }
}
