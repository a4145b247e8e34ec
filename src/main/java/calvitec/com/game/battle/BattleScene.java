package calvitec.com.game.battle;

import app.grid.DialogRenderer;
import com.badlogic.gdx.graphics.Texture;

/**
 * One fight of state 16: two generals and their troops on a field of 854 x 390 px (y 80 to 470).
 * Side 0 is Campaign's attacker on the left, side 1 the defender on the right. The fight ends when
 * a general's HP falls below 1; Campaign.finishBattle then applies the result.
 */
class BattleScene
{
	// One side: its general, its troops and what they did.
	static class Side
	{
		public Unit unit;
		public int index;
		// This side's rows of units, in troopRows order; empty in modes 1 and 2.
		public int[][] troops;
		// Frames of hit flash left, one per troop and the general last.
		public int[] animations;
		public int alive;
		public int kills;
		// The general's position (centre of his cell) and frames until his next strike.
		public int x;
		public int y;
		public int cooldown;
		// A holding general (a city's hero) keeps his post and strikes only what comes in reach.
		public boolean holds;
	}

	// Columns of a troop row: type id, centre x and y, HP, group 1..3, side, frames until its next
	// strike, index in its side's troops.
	static final int TYPE = 0, X = 1, Y = 2, HP = 3, GROUP = 4, SIDE = 5, COOL = 6, INDEX = 7;

	// The formation grid: 15 cells of 26 px per side, each half of the field centred on its 427 px.
	static final int CELL = 26;
	static final int FIELD_TOP = 80;
	static final int FIELD_BOTTOM = 470;
	static final int[] GRID_LEFT = { 18, 445 };

	static final int GENERAL_RANGE = 32;
	static final int GENERAL_COOLDOWN = 20;
	static final int SKILL_RADIUS = 50;
	static final int SKILL_COOLDOWN = 20;
	static final int FLASH = 4;

	// Tints per side and kind (0 the general, 1 infantry, 2 archer, 3 cavalry): blue left, red right.
	static final float[][][] TINT = {
			{ { 0.55F, 0.75F, 1.0F }, { 0.3F, 0.5F, 1.0F }, { 0.55F, 0.8F, 1.0F }, { 0.15F, 0.3F, 0.8F } },
			{ { 1.0F, 0.65F, 0.55F }, { 1.0F, 0.35F, 0.3F }, { 1.0F, 0.65F, 0.45F }, { 0.75F, 0.15F, 0.15F } } };

	static Texture troopTexture;
	static Texture generalTexture;

	public Campaign campaign;
	public Side player;
	public Side opponent;
	// Every troop row of both sides; a dead troop keeps its row with HP 0.
	public int[][] units;
	public boolean autoPlay;
	public boolean shakeEnabled;
	// The winner's gold, exp and skill exp, set when the fight ends.
	public int goldWon;
	public int expWon;
	public int skillExpWon;
	public int mode;
	public EffectPool effects = new EffectPool();
	public int frame;
	public int shakeFrames;
	public int skillCooldown;
	public boolean finished;

	BattleScene(Campaign campaign)
	{
		this.campaign = campaign;
		if(troopTexture == null)
			troopTexture = DialogRenderer.loadTexture("res/troop.png");
		if(generalTexture == null)
			generalTexture = DialogRenderer.loadTexture("res/general.png");
	}

	Side side(int index)
	{
		return index == 0 ? this.player : this.opponent;
	}

	// Builds both sides. Modes 1 and 2 are generals alone, whatever troopRows a past fight left.
	void setup(int mode, Unit attacker, Unit defender)
	{
		this.mode = mode;
		this.player = createSide(attacker, 0);
		this.opponent = createSide(defender, 1);
		int left = this.player.troops.length;
		this.units = new int[left + this.opponent.troops.length][];
		System.arraycopy(this.player.troops, 0, this.units, 0, left);
		System.arraycopy(this.opponent.troops, 0, this.units, left, this.opponent.troops.length);
	}

	private Side createSide(Unit unit, int index)
	{
		Side side = new Side();
		side.unit = unit;
		side.index = index;
		int count = hasTroops(unit) ? unit.troopRowCount : 0;
		side.troops = new int[count][8];
		for(int i = 0; i < count; i++)
		{
			int[] row = side.troops[i];
			row[TYPE] = unit.troopRows[i][0];
			row[X] = cellX(index, unit.troopRows[i][1]);
			row[Y] = cellY(unit.troopRows[i][2]);
			row[HP] = troopStat(row[TYPE], 1);
			row[GROUP] = unit.troopRows[i][3];
			row[SIDE] = index;
			row[INDEX] = i;
		}
		if(hasTroops(unit))
		{
			side.x = cellX(index, unit.iconCells[0][0]);
			side.y = cellY(unit.iconCells[0][1]);
		}
		else
		{
			// Generals alone meet near the middle: columns 12 and 2 of their halves.
			side.x = cellX(index, index == 0 ? 12 : 2);
			side.y = cellY(7);
		}
		side.alive = count;
		side.animations = new int[count + 1];
		return side;
	}

	private boolean hasTroops(Unit unit)
	{
		return this.mode != 1 && this.mode != 2 && unit.troopRows != null;
	}

	// Campaign calls this for the city's hero: he holds his post while his troops go out.
	void spawnStartingUnits(Unit unit, int side)
	{
		Side s = side(side);
		if(s != null && s.unit == unit)
			s.holds = true;
	}

	// Staggers the first strikes so a line does not hit in step.
	void startBattle()
	{
		for(int i = 0; i < this.units.length; i++)
			this.units[i][COOL] = DialogRenderer.randomBelow(troopStat(this.units[i][TYPE], 7) + 1);
		this.player.cooldown = DialogRenderer.randomBelow(GENERAL_COOLDOWN);
		this.opponent.cooldown = DialogRenderer.randomBelow(GENERAL_COOLDOWN);
	}

	static int cellX(int side, int column)
	{
		return GRID_LEFT[side] + column * CELL + CELL / 2;
	}

	static int cellY(int row)
	{
		return FIELD_TOP + row * CELL + CELL / 2;
	}

	// A column of the troop's Troop.dat row.
	static int troopStat(int type, int column)
	{
		return GameData.troopStats[type][column];
	}

	// Defence softens a blow by 100 / (100 + defence), with up to 10% more at random; at least 1.
	static int damage(int attack, int defence)
	{
		int value = attack * 100 / (100 + Math.max(0, defence));
		value += DialogRenderer.randomBelow(value / 10 + 1);
		return Math.max(1, value);
	}

	static int distance(int x0, int y0, int x1, int y1)
	{
		return (int)Math.sqrt((double)(x1 - x0) * (x1 - x0) + (double)(y1 - y0) * (y1 - y0));
	}

	// The living troop of enemy nearest to x,y, or null.
	static int[] nearestTroop(Side enemy, int x, int y)
	{
		int[] best = null;
		int bestDistance = Integer.MAX_VALUE;
		for(int i = 0; i < enemy.troops.length; i++)
		{
			int[] row = enemy.troops[i];
			int d = row[HP] < 1 ? Integer.MAX_VALUE : distance(x, y, row[X], row[Y]);
			if(d < bestDistance)
			{
				bestDistance = d;
				best = row;
			}
		}
		return best;
	}

	void update()
	{
		if(this.finished || this.units == null)
			return;
		this.frame++;
		this.effects.tickEffects();
		if(this.shakeFrames > 0)
			this.shakeFrames--;
		if(this.skillCooldown > 0)
			this.skillCooldown--;
		for(int s = 0; s < 2; s++)
		{
			for(int i = 0; i < side(s).animations.length; i++)
				if(side(s).animations[i] > 0)
					side(s).animations[i]--;
			// Energy comes back one point every 6 frames.
			if(this.frame % 6 == 0)
				Campaign.addEnergy(side(s).unit, 1);
		}
		// Both sides act in one pass over units, so neither strikes first every frame.
		for(int i = 0; i < this.units.length; i++)
			if(this.units[i][HP] > 0)
				actTroop(this.units[i]);
		actGeneral(this.player, this.opponent);
		actGeneral(this.opponent, this.player);
		// In auto play side 0's general casts the first skill that can go off.
		for(int slot = 0; this.autoPlay && slot < 3; slot++)
			if(castSkill(slot))
				break;
		if(this.opponent.unit.stats[34] < 1)
			end(20);
		else if(this.player.unit.stats[34] < 1)
			end(30);
	}

	/**
	 * A troop strikes the nearest enemy troop in reach, else the enemy general in reach, else
	 * walks toward the nearer of the two.
	 */
	private void actTroop(int[] row)
	{
		Side own = side(row[SIDE]);
		Side enemy = side(1 - row[SIDE]);
		int range = troopStat(row[TYPE], 5);
		if(row[COOL] > 0)
			row[COOL]--;
		int[] target = nearestTroop(enemy, row[X], row[Y]);
		int troopDistance = target == null ? Integer.MAX_VALUE : distance(row[X], row[Y], target[X], target[Y]);
		int generalDistance = distance(row[X], row[Y], enemy.x, enemy.y);
		if(troopDistance <= range || generalDistance <= range)
		{
			if(row[COOL] > 0)
				return;
			row[COOL] = troopStat(row[TYPE], 7);
			int attack = troopStat(row[TYPE], 2);
			if(troopDistance <= range)
				hitTroop(own, target, damage(attack, troopStat(target[TYPE], 3)), false);
			else
				hitGeneral(enemy, damage(attack, enemy.unit.stats[47]));
		}
		else if(troopDistance <= generalDistance)
			step(row, X, Y, target[X], target[Y], troopStat(row[TYPE], 4));
		else
			step(row, X, Y, enemy.x, enemy.y, troopStat(row[TYPE], 4));
	}

	// Moves the point at pos[ix], pos[iy] up to speed px toward tx, ty.
	static void step(int[] pos, int ix, int iy, int tx, int ty, int speed)
	{
		int d = distance(pos[ix], pos[iy], tx, ty);
		if(d <= speed)
		{
			pos[ix] = tx;
			pos[iy] = ty;
			return;
		}
		pos[ix] += Math.round((float)(tx - pos[ix]) * speed / d);
		pos[iy] += Math.round((float)(ty - pos[iy]) * speed / d);
	}

	/**
	 * A general strikes the nearest enemy, troop or general, with stats[46] against its defence,
	 * and walks toward it at 1 px a frame unless he holds his post.
	 */
	private void actGeneral(Side own, Side enemy)
	{
		if(own.cooldown > 0)
			own.cooldown--;
		int[] target = nearestTroop(enemy, own.x, own.y);
		int troopDistance = target == null ? Integer.MAX_VALUE : distance(own.x, own.y, target[X], target[Y]);
		int generalDistance = distance(own.x, own.y, enemy.x, enemy.y);
		if(Math.min(troopDistance, generalDistance) <= GENERAL_RANGE)
		{
			if(own.cooldown > 0)
				return;
			own.cooldown = GENERAL_COOLDOWN;
			if(troopDistance <= generalDistance)
				hitTroop(own, target, damage(own.unit.stats[46], troopStat(target[TYPE], 3)), true);
			else
				hitGeneral(enemy, damage(own.unit.stats[46], enemy.unit.stats[47]));
			return;
		}
		if(own.holds)
			return;
		int[] pos = { own.x, own.y };
		if(troopDistance <= generalDistance)
			step(pos, 0, 1, target[X], target[Y], 1);
		else
			step(pos, 0, 1, enemy.x, enemy.y, 1);
		own.x = pos[0];
		own.y = pos[1];
	}

	/**
	 * Hits by generals and skills show their number; troop against troop only flashes, so the 19
	 * effect rows stay for the hits that matter.
	 */
	private void hitTroop(Side attacker, int[] row, int value, boolean showNumber)
	{
		Side enemy = side(row[SIDE]);
		row[HP] -= value;
		enemy.animations[row[INDEX]] = FLASH;
		if(showNumber)
			this.effects.spawn(1, row[X] - 8, row[Y] - 24, value, row[SIDE] == 0 ? 1 : 0);
		if(row[HP] < 1)
		{
			row[HP] = 0;
			enemy.alive--;
			attacker.kills++;
		}
	}

	// A hit of 5% of the general's maximum HP or more shakes the view.
	private void hitGeneral(Side side, int value)
	{
		side.unit.stats[34] -= value;
		side.animations[side.animations.length - 1] = FLASH;
		this.effects.spawn(1, side.x - 10, side.y - 44, value, side.index == 0 ? 1 : 0);
		if(value * 20 >= side.unit.stats[44])
			shake();
	}

	private void shake()
	{
		if(this.shakeEnabled)
			this.shakeFrames = 8;
	}

	// The skill id in slot 0..2 of side 0's general, 0 when the slot is empty.
	int skillId(int slot)
	{
		return this.player.unit.stats[54 + slot];
	}

	/**
	 * Casts side 0's skill in the slot if its energy (skillStats column 2) suffices and it has a
	 * target. Column 3 is the power in percent, column 4 the kind: 1 hits every enemy troop within
	 * SKILL_RADIUS of the nearest enemy, 2 heals the general, 3 hits the enemy general.
	 */
	boolean castSkill(int slot)
	{
		int id = skillId(slot);
		if(id == 0 || this.skillCooldown > 0)
			return false;
		Side own = this.player;
		Side enemy = this.opponent;
		Unit general = own.unit;
		int[] skill = GameData.skillStats[id];
		if(general.stats[35] < skill[2])
			return false;
		int power = general.stats[46] * skill[3] / 100;
		if(skill[4] == 1)
		{
			int[] centre = nearestTroop(enemy, own.x, own.y);
			if(centre == null)
				return false;
			// The enemy general is the centre when he stands nearer than any troop.
			int cx = centre[X];
			int cy = centre[Y];
			if(distance(own.x, own.y, enemy.x, enemy.y) < distance(own.x, own.y, cx, cy))
			{
				cx = enemy.x;
				cy = enemy.y;
			}
			for(int i = 0; i < enemy.troops.length; i++)
			{
				int[] row = enemy.troops[i];
				if(row[HP] > 0 && distance(cx, cy, row[X], row[Y]) <= SKILL_RADIUS)
					hitTroop(own, row, damage(power, troopStat(row[TYPE], 3)), true);
			}
			shake();
		}
		else if(skill[4] == 2)
		{
			if(general.stats[34] >= general.stats[44])
				return false;
			int heal = general.stats[44] * skill[3] / 100;
			general.stats[34] = Math.min(general.stats[44], general.stats[34] + heal);
			this.effects.spawn(1, own.x - 10, own.y - 44, heal, 1);
		}
		else if(skill[4] == 3)
		{
			hitGeneral(enemy, damage(power, enemy.unit.stats[47]));
			shake();
		}
		else
			return false;
		general.stats[35] -= skill[2];
		this.skillCooldown = SKILL_COOLDOWN;
		return true;
	}

	/**
	 * Sets the winner's rewards and hands the result to Campaign. finishBattle may end the scene,
	 * so nothing is touched after it.
	 */
	private void end(int event)
	{
		this.finished = true;
		Side winner = side(event == 20 ? 0 : 1);
		Side loser = side(event == 20 ? 1 : 0);
		loser.unit.stats[34] = Math.max(0, loser.unit.stats[34]);
		// Gold 100 and 10 per troop killed; exp 5 per level of the fallen general and 1 per kill;
		// skill exp 10 and 2 per kill.
		this.goldWon = 100 + winner.kills * 10;
		this.expWon = loser.unit.stats[36] * 5 + winner.kills;
		this.skillExpWon = 10 + winner.kills * 2;
		GameData.battleEvent = event;
		this.campaign.finishBattle();
	}

	/**
	 * Writes the survivors of each side back into its unit: groups 1 to 3 into equipSlots 4, 6
	 * and 8, their sum into equipSlots 0. Generals alone (modes 1 and 2) keep their groups.
	 */
	void rescueSoldiers()
	{
		for(int s = 0; s < 2; s++)
		{
			Side side = side(s);
			if(side == null || !hasTroops(side.unit))
				continue;
			int[] survivors = new int[4];
			for(int i = 0; i < side.troops.length; i++)
				if(side.troops[i][HP] > 0 && side.troops[i][GROUP] >= 1 && side.troops[i][GROUP] <= 3)
					survivors[side.troops[i][GROUP]]++;
			int[] slots = side.unit.equipSlots;
			slots[4] = survivors[1];
			slots[6] = survivors[2];
			slots[8] = survivors[3];
			slots[0] = survivors[1] + survivors[2] + survivors[3];
		}
	}

	void clearAnimations()
	{
		for(int i = 1; i < this.effects.effects.length; i++)
			this.effects.effects[i][0] = 0;
		if(this.player != null)
			this.player.animations = null;
		if(this.opponent != null)
			this.opponent.animations = null;
		this.shakeFrames = 0;
	}

	/**
	 * The fight style recalcUnitStats reads: 0 to 9 from the main-hand weapon (equipment row 10)
	 * when its type (column 1) is 40 to 49, else 0.
	 */
	static int chooseFightStyle(Unit unit)
	{
		int[] weapon = unit.cards.data[10];
		return weapon[0] > 0 && weapon[1] >= 40 && weapon[1] <= 49 ? weapon[1] - 40 : 0;
	}

	// A tap on a skill box casts it; in auto play the general casts by himself.
	void touchDown(int x, int y)
	{
		if(this.finished || this.autoPlay || this.units == null)
			return;
		for(int slot = 0; slot < 3; slot++)
			if(x >= buttonX(slot) && x < buttonX(slot) + 50 && y >= 430 && y < 474)
				castSkill(slot);
	}

	static int buttonX(int slot)
	{
		return DialogRenderer.screenWidth - 3 * 56 + slot * 56;
	}

	void draw()
	{
		// A shake moves the field 3 px sideways and 2 px up or down every other frame.
		int dx = this.shakeFrames > 0 ? (this.shakeFrames % 2 == 0 ? 3 : -3) : 0;
		int dy = this.shakeFrames > 0 ? (this.shakeFrames / 2 % 2 == 0 ? 2 : -2) : 0;
		DialogRenderer.drawTextureAt(DialogRenderer.blackTexture, 0, 0, DialogRenderer.screenWidth, DialogRenderer.screenHeight);
		tint(0.2F, 0.32F, 0.18F);
		DialogRenderer.drawTextureAt(troopTexture, dx, FIELD_TOP + dy, DialogRenderer.screenWidth, FIELD_BOTTOM - FIELD_TOP);
		for(int i = 0; this.units != null && i < this.units.length; i++)
		{
			int[] row = this.units[i];
			if(row[HP] < 1)
				continue;
			int[] flash = side(row[SIDE]).animations;
			if(flash != null && flash[row[INDEX]] > 0)
				tint(1.0F, 1.0F, 1.0F);
			else
				tint(TINT[row[SIDE]][troopStat(row[TYPE], 6) & 3]);
			DialogRenderer.drawTextureAt(troopTexture, row[X] - 6 + dx, row[Y] - 6 + dy, 12, 12);
		}
		for(int s = 0; s < 2; s++)
		{
			Side side = side(s);
			if(side.animations != null && side.animations[side.animations.length - 1] > 0)
				tint(1.0F, 1.0F, 1.0F);
			else
				tint(TINT[s][0]);
			DialogRenderer.drawTextureAt(generalTexture, side.x - 12 + dx, side.y - 24 + dy, 24, 32);
		}
		tint(1.0F, 1.0F, 1.0F);
		this.effects.drawEffects(-dx, dy);
		drawStatus(this.player, 10);
		drawStatus(this.opponent, DialogRenderer.screenWidth - 116);
		drawSkillButtons();
	}

	// Name, HP bar, energy bar and troops alive at the top of the side's half.
	private void drawStatus(Side side, int x)
	{
		Unit unit = side.unit;
		DialogRenderer.drawText(GameData.unitNames[unit.attrs[4]], side.index == 0 ? x : x - 100, 8);
		DialogRenderer.drawProgressBar(x, 34, unit.stats[34], unit.stats[44], 0);
		DialogRenderer.drawProgressBar(x, 54, unit.stats[35], unit.stats[45], 1);
		if(side.troops.length > 0)
			DialogRenderer.drawText(String.valueOf(side.alive), side.index == 0 ? x + 116 : x - 50, 36);
	}

	// Three boxes for side 0's skills, bright when castable, with the skill id in them.
	private void drawSkillButtons()
	{
		for(int slot = 0; slot < 3; slot++)
		{
			int id = skillId(slot);
			if(id == 0)
				tint(0.15F, 0.15F, 0.15F);
			else if(this.player.unit.stats[35] >= GameData.skillStats[id][2] && this.skillCooldown == 0)
				tint(0.9F, 0.75F, 0.2F);
			else
				tint(0.4F, 0.4F, 0.4F);
			DialogRenderer.drawTextureAt(troopTexture, buttonX(slot), 430, 50, 44);
			tint(1.0F, 1.0F, 1.0F);
			if(id > 0)
				DialogRenderer.drawText(String.valueOf(id), buttonX(slot) + 12, 440);
		}
	}

	private static void tint(float r, float g, float b)
	{
		DialogRenderer.batch.setColor(r, g, b, 1.0F);
	}

	private static void tint(float[] color)
	{
		tint(color[0], color[1], color[2]);
	}
}
