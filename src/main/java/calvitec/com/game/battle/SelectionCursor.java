/*
 * Number selector with three levels: level 0 adjusts value between 0 and maxValue, key 4 on level
 * 1 jumps to the maximum, and key 4 on level 2 confirms. handleKey processes single presses and
 * reports confirmation, and tick repeats steps while a key is held. setup must run first to set
 * the range and label, and draw renders the label and value.
 */
package calvitec.com.game.battle;

import app.grid.DialogRenderer;

class SelectionCursor
{
    public int value;
    public int maxValue;

    // level is the row index (0,1,2) of the selected value in this widget
    public int level;
    private String label;
    /**
     * Frames a held key has been down since the last repeat step.
     */
    public int frameCounter;

    /**
     * Keys 0 and 1 raise and lower value on level 0 only, staying within 0..maxValue. Keys 2 and 3
     * move the level within 0..2. Key 4 sets value to maxValue on level 1 and returns 1 on level
     * 2. Every other case returns 0.
     */
    public int handleKey(int key)
    {
        switch (key)
        {
            case 1:
                if (level == 0)
                {
                    if (value > 0)
                    {
                        value -= 1;
                    }
                }
                return (0);
            case 0:
                if (level == 0)
                {
                    if (value < maxValue)
                    {
                        value += 1;
                    }
                }
                return (0);
            case 2:
                if(level<=0)
                {
                    return(0);
                }
                level--;
                return(0);
            case 3:
                if(level>=2)
                {
                    return(0);
                }
                level+=1;
                return(0);
            case 4:
                if(level==1)
                {
                    value=maxValue;
                }

                if (level == 2)
                {
                    return (1);
                }
                return (0);
        }
        return (0);
    }

    public void tick()
    {
        if (level > 0)
        {
            return;
        }
        // While the increase flag is held, value steps once every fifth frame: the counter runs
        // 1..5, and on 5 it resets and steps, so ten held frames raise value by 2. Increase wins
        // when both flags are set.
        if (GameData.increaseKeyHeld == 1)
        {
            frameCounter += 1;
            if (frameCounter <= 4)
            {
                return;
            }
            frameCounter = 0;
            if (value >= maxValue)
            {
                return;
            }
            value += 1;
            return;
        }
        if (GameData.decreaseKeyHeld == 1)
        {
            frameCounter += 1;
            if (frameCounter <= 4)
            {
                return;
            }
            frameCounter = 0;
            if (value <= 0)
            {
                return;
            }
            value -= 1;
            return;
        }
    }

    /**
     * A negative maxValue is clamped to 0; level, value and the repeat counter all restart at 0.
     */
    public void setup(int maxValue, String label)
    {
        this.label = label;
        this.maxValue = maxValue;
        if (this.maxValue < 0)
        {
            this.maxValue = 0;
        }
        level = 0;
        value = 0;
        frameCounter = 0;
    }

    public void draw(Canvas canvas)
    {
        // Row 0 of table 26 gives the label position and row 1 the number position.
        int[][] table = canvas.tables[26].data;

        canvas.sprites[1].setAction(26);
        canvas.sprites[1].setPosition(DialogRenderer.screenWidth / 2, DialogRenderer.screenHeight / 2);
        canvas.sprites[1].update();
        canvas.sprites[1].draw(DialogRenderer.batch, 0, 0);

        DialogRenderer.drawColoredText(label, table[0][0], table[0][1], 3);
        DialogRenderer.drawNumber(0, table[1][0], table[1][1], value, 0);
    }
}
