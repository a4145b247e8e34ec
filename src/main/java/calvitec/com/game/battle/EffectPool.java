/*
 * Keeps a pool of short-lived on-screen effects, each stored as one int row: type, x, y, value,
 * age, lifetime, extra. spawn fills the first free row, tickEffects ages live rows and frees them
 * when age reaches lifetime, and drawEffects draws live rows offset by the camera and raised 2 px
 * per tick of age. A row counts as free when its type is zero or negative.
 */
package calvitec.com.game.battle;

import app.grid.DialogRenderer;

class EffectPool
{
	/**
	 * 20 rows of 8 ints, but every loop starts at row 1, so 19 slots are usable and 0 can mean
	 * "none". Column 7 is never written here.
	 */
	public int[][] effects = new int[20][8];

	public int spawn(int type, int x, int y, int value, int extra)
	{
		for(int i = 1; i < this.effects.length; i++)
		{
			if(this.effects[i][0] <= 0)
			{
				this.effects[i][0] = type;
				this.effects[i][1] = x;
				this.effects[i][2] = y;
				this.effects[i][3] = value;
				this.effects[i][4] = 0;
				// The lifetime is always 10, so an effect is cleared on the tenth tickEffects call
				// after spawning.
				this.effects[i][5] = 10;
				this.effects[i][6] = extra;
				return i;
			}
		}
		// 0 means every slot from 1 up was busy, so nothing was spawned.
		return 0;
	}

	public void tickEffects()
	{
		for(int i = 1; i < this.effects.length; i++)
		{
			// Only types 1 to 4 age. A row holding any other positive type is never cleared here,
			// and spawn won't reuse it.
			switch(this.effects[i][0])
			{
			case 1:
				this.effects[i][4]++;
				if(this.effects[i][4] >= this.effects[i][5])
					this.effects[i][0] = 0;
				break;
			case 2:
				this.effects[i][4]++;
				if(this.effects[i][4] >= this.effects[i][5])
					this.effects[i][0] = 0;
				break;
			case 3:
				this.effects[i][4]++;
				if(this.effects[i][4] >= this.effects[i][5])
					this.effects[i][0] = 0;
				break;
			case 4:
				this.effects[i][4]++;
				if(this.effects[i][4] >= this.effects[i][5])
					this.effects[i][0] = 0;
				break;
			}
		}
	}

	/**
	 * camX is subtracted from x but camY is added to y.
	 */
	public void drawEffects(int camX, int camY)
	{
		for(int i = 1; i < this.effects.length; i++)
		{
			if(this.effects[i][0] != 0)
			{
				if(this.effects[i][0] == 1)
				{
					// extra == 1 picks number styles 1 and 2, otherwise 3 and 4. Below age 4 both
					// styles are drawn, first then second. From 4 to 6 only the first is drawn,
					// and from 7 on only the second.
					if(this.effects[i][6] == 1)
					{
						if(this.effects[i][4] < 4)
							DialogRenderer.drawNumber(1, this.effects[i][1] - camX, this.effects[i][2] + camY - this.effects[i][4] * 2, this.effects[i][3], 0);
						if(this.effects[i][4] < 4 || this.effects[i][4] >= 7)
							DialogRenderer.drawNumber(2, this.effects[i][1] - camX, this.effects[i][2] + camY - this.effects[i][4] * 2, this.effects[i][3], 0);
						else
							DialogRenderer.drawNumber(1, this.effects[i][1] - camX, this.effects[i][2] + camY - this.effects[i][4] * 2, this.effects[i][3], 0);
					}
					else
					{
						if(this.effects[i][4] < 4)
							DialogRenderer.drawNumber(3, this.effects[i][1] - camX, this.effects[i][2] + camY - this.effects[i][4] * 2, this.effects[i][3], 0);
						if(this.effects[i][4] < 4 || this.effects[i][4] >= 7)
							DialogRenderer.drawNumber(4, this.effects[i][1] - camX, this.effects[i][2] + camY - this.effects[i][4] * 2, this.effects[i][3], 0);
						else
							DialogRenderer.drawNumber(3, this.effects[i][1] - camX, this.effects[i][2] + camY - this.effects[i][4] * 2, this.effects[i][3], 0);
					}
				}
				// Types 4 and 2 draw fixed regions of utilTexture. Type 3 draws nothing here.
				if(this.effects[i][0] == 4)
					DialogRenderer.drawTextureRegion(DialogRenderer.utilTexture, 0, 63, 81, 45, this.effects[i][1] - camX, this.effects[i][2] + camY - this.effects[i][4] * 2);
				if(this.effects[i][0] == 2)
					DialogRenderer.drawTextureRegion(DialogRenderer.utilTexture, 85, 61, 83, 49, this.effects[i][1] - camX, this.effects[i][2] + camY - this.effects[i][4] * 2);
			}
		}
	}
}
