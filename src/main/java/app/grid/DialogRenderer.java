/*
 * Draws everything in a 2D libGDX scene from static shared state: textures, a monospaced bitmap
 * font, number glyphs from a sprite sheet, nine-slice frames, a scrolling text box, a typewriter
 * dialog, and timed message, toast and popup overlays. Callers pass coordinates with y growing
 * downward, and each drawing call flips them into the SpriteBatch's upward y axis using
 * screenHeight. initialize must run first, because every draw uses the batch, font, textures,
 * wrappedLines and charWidth it sets up. The per-frame methods (updateMessage, updateToast,
 * animatePopup, drawTypewriterDialog) advance their counters once per call, so they must be called
 * once per rendered frame between batch begin and end.
 */
package app.grid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public class DialogRenderer {
    /**
     * Wrapped lines of the text box last laid out by drawTextBox; handleScroll and the cursor
     * methods read line lengths from it.
     */
    private static Vector wrappedLines;
    private static StringBuffer lineBuffer;
    /**
     * Index of the first visible text-box line, kept between 0 and maxScroll by every method that
     * changes it.
     */
    private static int scrollOffset;
    private static int maxScroll;
    private static int lineCount;
    private static int boxHeight = 100;
    private static int boxWidth = 100;
    /**
     * Hash of the text last wrapped by drawTextBox; -1 forces a re-wrap on the next call.
     */
    private static int lastTextHash = -1;
    private static int cursorLine;
    private static int cursorColumn;
    private static int lastTextLength;
    private static boolean scrollable;
    private static String[] wrappedPages;
    private static int pauseTicks;
    /**
     * Typewriter state: pageIndex is the first of the two wrapped lines on screen, pageLineOffset
     * (0 or 1) is the line being typed, and charIndex is how many of its characters are shown.
     */
    private static int pageLineOffset;
    private static int charIndex;
    private static int pageIndex;
    private static boolean pageFinished;
    private static int lastPageHash = -1;
    private static String toastText;
    public static int screenWidth;
    public static int screenHeight;
    public static SpriteBatch batch;
    public static BitmapFont font;
    private static String currentMessage;
    public static AssetManager assets;
    private static int messageAge;
    public static int displayWidth;
    public static int displayHeight;
    public static FltLoaderParams loaderParams;
    public static float fontScale = 1.0F;
    public static int charWidth;
    private static int popupValue;
    private static int popupX;
    private static int popupY;
    public static int lineHeight;
    private static int messageX;
    public static float scaleX = 1.0F;
    public static float scaleY = 1.0F;
    public static Texture utilTexture;
    public static Texture maskTexture;
    public static Texture blackTexture;
    public static IconSprite iconRegion4;
    public static IconSprite iconRegion3;
    public static IconSprite iconRegion2;
    public static IconSprite iconRegion0;
    public static IconSprite iconRegion1;
    public static IconSprite iconRegion5;
    public static IconSprite iconRegion6;
    public static String loadedText;
    public static String alertText;
    public static int menuIndex;
    public static String defaultText;
    public static int animFrame;
    public static byte[] byteTable = new byte[256];
    public static int[][] glyphOffsets = new int[][]{{0, 0}, {-2, -2}, {0, 4}, {2, -2}, {2, -2}, {0, 4}, {-2, -2}, {-2, -2}, {0, 4}, {2, -2}, {2, -2}, {0, 4}, {-2, -2}};
    public static int[] glyphShifts = new int[]{0, 2, 2, 0, 0, 2, 2, 0, 0, 2, 2, 0, 0, 2, 2, 0, 0, 2, 2, 0, 0};
    /**
     * Starts below -30 so updateToast draws nothing until showToast moves it on screen.
     */
    public static int toastY = -40;
    private static int toastX = 0;
    /**
     * FIFO of pending messages; enqueueMessage fills at most 63 of the 64 slots.
     */
    private static String[] messageQueue = new String[64];
    private static int queueSize = 0;
    /**
     * Starts above the 40-frame limit of animatePopup, so no popup shows until startPopup resets
     * it to 0.
     */
    private static int popupAge = 999;
    private static float[][] palette;

    static {
        // RGBA colours chosen by index in clearScreen and the coloured-text methods; valid indices
        // are 0 to 8.
        palette = new float[][]{{0.0F, 0.0F, 0.0F, 1.0F}, {1.0F, 1.0F, 1.0F, 1.0F}, {1.0F, 0.0F, 0.0F, 1.0F},
                {0.0F, 1.0F, 0.0F, 1.0F}, {0.0F, 0.5F, 1.0F, 1.0F}, {1.0F, 1.0F, 0.0F, 1.0F}, {1.0F, 0.0F, 1.0F, 1.0F},
                {0.0F, 1.0F, 1.0F, 1.0F}, {0.5F, 0.5F, 0.5F, 1.0F}};
    }

    public static int advanceDialogPage() {
        if (pageFinished) {
            pageFinished = false;
            if (pageLineOffset + pageIndex >= wrappedPages.length - 1) {
                pageLineOffset = 0;
                pageIndex = 0;
                charIndex = 0;
                pauseTicks = 0;
                return 1;
            }

            pageIndex += 2;
            pageLineOffset = 0;
            charIndex = 0;
        }

        return 0;
    }

    /**
     * MathUtils.random(int, int) includes both ends, so passing max - 1 gives a result from min up
     * to max - 1.
     */
    public static int randomInt(int min, int max) {
        return MathUtils.random(min, max - 1);
    }

    /**
     * Each style picks a strip of glyphs in utilTexture, where digit d sits at srcX + d *
     * glyphWidth, slot 10 is drawn before positive values when showSign is 1, and slot 11 before
     * negative values. Glyphs overlap by one pixel, since x advances glyphWidth - 1. Other style
     * values keep the 18x12 default at (0, 0). The return value is the x just after the last
     * glyph.
     */
    public static int drawNumber(int style, int x, int y, long value, int showSign) {
        Texture texture = utilTexture;
        int srcX = 0;
        int srcY = 0;
        int glyphWidth = 18;
        int glyphHeight = 12;
        if (style == 0) {
            srcX = 0;
            srcY = 112;
            glyphWidth = 15;
            glyphHeight = 12;
        } else if (style == 1) {
            srcX = 20;
            srcY = 0;
            glyphWidth = 26;
            glyphHeight = 17;
        } else if (style == 2) {
            srcX = 20;
            srcY = 36;
            glyphWidth = 18;
            glyphHeight = 12;
        } else if (style == 3) {
            srcX = 20;
            srcY = 18;
            glyphWidth = 26;
            glyphHeight = 17;
        } else if (style == 4) {
            srcX = 20;
            srcY = 49;
            glyphWidth = 18;
            glyphHeight = 12;
        }

        // Zero needs its own branch because the digit loop skips leading zeros and would draw
        // nothing.
        if (value == 0L) {
            if (showSign == 1) {
                drawTextureRegion(texture, srcX + glyphWidth * 10, srcY, glyphWidth, glyphHeight, x, y);
                x += glyphWidth - 1;
            }

            drawTextureRegion(texture, srcX, srcY, glyphWidth, glyphHeight, x, y);
            return x + (glyphWidth - 1);
        } else {
            if (value > 0L && showSign == 1) {
                drawTextureRegion(texture, srcX + glyphWidth * 10, srcY, glyphWidth, glyphHeight, x, y);
                x += glyphWidth - 1;
            }

            if (value < 0L) {
                drawTextureRegion(texture, srcX + glyphWidth * 11, srcY, glyphWidth, glyphHeight, x, y);
                x += glyphWidth - 1;
                value = -value;
            }

            boolean started = false;

            // leading zeros are skipped until the first non-zero digit
            for(long divisor = 10000000L; divisor > 0L; divisor /= 10L) {
                long quotient = value / divisor;
                if (quotient > 0L) {
                    started = true;
                }

                int digit = (int)quotient;
                value %= divisor;
                if (started) {
                    drawTextureRegion(texture, srcX + digit * glyphWidth, srcY, glyphWidth, glyphHeight, x, y);
                    x += glyphWidth - 1;
                }
            }

            return x;
        }
    }

    /**
     * Draws first, a separator and second on one line in style 0. The separator is slot 12 of that
     * strip (0 + 15 * 12 = 180), and second starts 14 pixels after it, one glyph advance.
     */
    public static int drawNumberPair(int x, int y, long first, long second) {
        Texture texture = utilTexture;
        int end = drawNumber(0, x, y, first, 0);
        drawTextureRegion(texture, 180, 112, 15, 12, end, y);
        return drawNumber(0, end + 14, y, second, 0);
    }

    /**
     * Estimates the box height needed for text at full screen width, at lineHeight + 2 per line
     * and never below 100. With screenWidth 480 and charWidth 20, 23 characters fit on a line, so
     * 50 characters need 50 / 23 + 1 = 3 lines, or 66 pixels, raised to 100. It divides by
     * charWidth, so initialize must run first.
     */
    public static int measureTextHeight(String text) {
        int value = (screenWidth - 10) / charWidth;
        value = (text.length() / value + 1) * (lineHeight + 2);
        return value < 100 ? 100 : value;
    }

    /**
     * Styles 2 and 3 inset the text by 5 pixels on every side and paint the mask texture behind
     * the box. Wrapping is redone only when the text's hash changes, so calling this every frame
     * with the same string only redraws. Lines are drawn shifted up by scrollOffset lines without
     * clipping, and the method returns y unchanged.
     */
    public static int drawTextBox(String text, int x, int y, int width, int height, int style, int color) {
        int textX = x;
        int textY = y;
        int innerWidth = width;
        int innerHeight = height;
        if (style == 3 || style == 2) {
            textX = x + 5;
            textY = y + 5;
            innerWidth = width - 10;
            innerHeight = height - 10;
        }

        if (text != null) {
            int hash = text.hashCode();
            if (hash != lastTextHash) {
                resetLines();
                boxWidth = innerWidth;
                boxHeight = innerHeight;

                for(int index = 0; index < text.length(); ++index) {
                    char ch = text.charAt(index);
                    // '&' and '\n' both end a line and are not kept, and '\r' is dropped.
                    if (ch == '&' || ch == '\n') {
                        wrappedLines.addElement(lineBuffer.toString());
                        lineBuffer.delete(0, lineBuffer.length());
                    } else if (ch != '\r') {
                        lineBuffer.append(ch);
                    }

                    // Breaks once the buffer is wider than one character less than the box. With
                    // boxWidth 100 and charWidth 20, the fifth character makes 100 > 80, so each
                    // line holds five characters.
                    if (measureTextWidth(lineBuffer.toString()) > boxWidth - charWidth) {
                        wrappedLines.addElement(lineBuffer.toString());
                        lineBuffer.delete(0, lineBuffer.length());
                    } else if (text.length() - 1 == index) {
                        wrappedLines.addElement(lineBuffer.toString());
                    }
                }

                lineCount = wrappedLines.size();
                // A change in length is taken as one character typed or deleted, so the cursor
                // moves one step to match.
                if (lastTextLength != text.length()) {
                    if (lastTextLength > text.length()) {
                        moveCursorBackward();
                    } else {
                        moveCursorForward();
                    }

                    lastTextLength = text.length();
                }

                updateScrollable();
                lastTextHash = hash;
                if (scrollable && cursorLine > lineCount - maxScroll - 1) {
                    scrollOffset = cursorLine - (lineCount - maxScroll - 1);
                }
            }
        }

        if (style == 3 || style == 2) {
            drawMaskRect(x, y, width, height);
        }

        for(int index = 0; index < wrappedLines.size(); ++index) {
            String line = wrappedLines.elementAt(index).toString();
            int offsetY = index * lineHeight - scrollOffset * lineHeight;
            drawColoredText(line, textX, offsetY + textY, color);
        }

        return y;
    }

    /**
     * colorIndex picks a palette row and must be 0 to 8.
     */
    public static void clearScreen(int colorIndex) {
        Gdx.gl.glClearColor(palette[colorIndex][0], palette[colorIndex][1], palette[colorIndex][2], palette[colorIndex][3]);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Types 0 to 4 draw 42-pixel icons and types 5 and 6 draw 46-pixel icons from utilTexture; any
     * other type draws nothing.
     */
    public static void drawIcon(int x, int y, int type) {
        switch(type) {
            case 0:
                drawTextureRegion(utilTexture, 198, 119, 42, 42, x, y);
                break;
            case 1:
                drawTextureRegion(utilTexture, 246, 119, 42, 42, x, y);
                break;
            case 2:
                drawTextureRegion(utilTexture, 293, 119, 42, 42, x, y);
                break;
            case 3:
                drawTextureRegion(utilTexture, 339, 119, 42, 42, x, y);
                break;
            case 4:
                drawTextureRegion(utilTexture, 387, 119, 42, 42, x, y);
                break;
            case 5:
                drawTextureRegion(utilTexture, 47, 126, 46, 46, x, y);
                break;
            case 6:
                drawTextureRegion(utilTexture, 141, 126, 46, 46, x, y);
        }

    }

    /**
     * The frame breathes with animFrame: (animFrame % 8) >> 1 steps through 0 to 3, and the frame
     * grows by that many pixels on each side beyond an 8-pixel margin. At animFrame 13 the pulse
     * is 2, so the frame starts 10 pixels left of and above x, y.
     */
    public static void drawPanel(int x, int y, int width, int height) {
        int pulse = animFrame % 8 >> 1;
        drawFrame(x - 8 - pulse, y - 8 - pulse, width + 16 + pulse + pulse, height + 16 + pulse + pulse + 1);
    }

    /**
     * Shows value / max of a 106-pixel bar, taken from the 17-pixel-high stripe chosen by row.
     * Value 30 of 60 gives 53 pixels. Values above max are clamped, and a width of 0 draws nothing
     * because drawTextureRegion skips empty regions.
     */
    public static void drawProgressBar(int x, int y, int value, int max, int row) {
        if (max < 1) {
            return;
        }

        if (value > max) {
            value = max;
        }

        int barWidth = value * 106 / max;
        drawTextureRegion(utilTexture, 406, row * 17 + 164, barWidth, 17, x, y);
    }

    /**
     * The number is placed right after the label, assuming every character is charWidth wide, and
     * 4 pixels lower to line up with the font.
     */
    public static void drawLabelWithValue(int x, int y, String label, int value, int color) {
        drawColoredText(label, x, y, color);
        drawNumber(0, x + label.length() * charWidth, y + 4, value, 0);
    }

    public static void drawLabelWithRange(int x, int y, String label, int current, int total, int color) {
        drawColoredText(label, x, y, color);
        drawNumberPair(x + label.length() * charWidth, y + 4, current, total);
    }

    public static void drawLabelPair(int x, int y, String label, String value, int labelColor, int valueColor) {
        drawColoredText(label, x, y, labelColor);
        drawColoredText(value, x + label.length() * charWidth, y + 4, valueColor);
    }

    public static void drawTexture(Texture texture, int x, int y) {
        drawTextureAligned(texture, x, y, 0);
    }

    /**
     * Anchor 0 puts the texture's top-left at x, y; 1 centres it there; 2 makes y the bottom edge;
     * 3 makes x, y the bottom-right corner. Other anchors draw nothing.
     */
    public static void drawTextureAligned(Texture texture, int x, int y, int anchor) {
        int width = texture.getWidth();
        int height = texture.getHeight();
        if (anchor == 0) {
            drawTextureRegion(texture, 0, 0, width, height, x, y);
        } else if (anchor == 1) {
            drawTextureRegion(texture, 0, 0, width, height, x - width / 2, y - height / 2);
        } else if (anchor == 2) {
            drawTextureRegion(texture, 0, 0, width, height, x, y - height);
        } else if (anchor == 3) {
            drawTextureRegion(texture, 0, 0, width, height, x - width, y - height);
        }

    }

    /**
     * Stretches the whole texture into width by height, after flipping y with that height.
     */
    public static void drawTextureAt(Texture texture, int x, int y, int width, int height) {
        y = screenHeight - y - height;
        batch.draw(texture, x, y, width, height, 0, 0, texture.getWidth(), texture.getHeight(), false, false);
    }

    /**
     * Tiles are numbered row by row, so tile 7 in a 3-column sheet is column 1, row 2.
     */
    public static void drawTileFromGrid(Texture texture, int tile, int x, int y, int tileSize, int columns) {
        int column = tile % columns;
        int row = tile / columns;
        drawTextureRegion(texture, column * tileSize, row * tileSize, tileSize, tileSize, x, y);
    }

    /**
     * Regions with zero or negative width or height are skipped. With screenHeight 320, y 10 and
     * height 12, the batch draws at y 298.
     */
    public static void drawTextureRegion(Texture texture, int srcX, int srcY, int width, int height, int x, int y) {
        if (width >= 1 && height >= 1) {
            // screen coordinates grow downwards, the batch's upwards
            y = screenHeight - y - height;
            batch.draw(texture, x, y, srcX, srcY, width, height);
        }
    }

    public static void drawTextureRegionAligned(Texture texture, int srcX, int srcY, int width, int height, int x, int y, int anchor) {
        if (anchor == 0) {
            drawTextureRegion(texture, srcX, srcY, width, height, x, y);
        } else if (anchor == 1) {
            drawTextureRegion(texture, srcX, srcY, width, height, x - width / 2, y - height / 2);
        } else if (anchor == 2) {
            drawTextureRegion(texture, srcX, srcY, width, height, x, y - height);
        } else if (anchor == 3) {
            drawTextureRegion(texture, srcX, srcY, width, height, x - width, y - height);
        }

    }

    /**
     * Unlike drawTextureRegion, this draws even empty or negative sizes, and it can mirror the
     * region on either axis.
     */
    public static void drawTextureFlipped(Texture texture, int srcX, int srcY, int width, int height, int x, int y, boolean flipX, boolean flipY) {
        y = screenHeight - y - height;
        batch.draw(texture, x, y, width, height, srcX, srcY, width, height, flipX, flipY);
    }

    /**
     * Only screenHeight - y is used, because BitmapFont.draw takes y as the top of the text. White
     * colour and fontScale are set on each call, since the other text methods leave the shared
     * font recoloured or rescaled.
     */
    public static void drawText(String text, int x, int y) {
        y = screenHeight - y;
        font.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        font.getData().setScale(fontScale);
        font.draw(batch, text, x, y);
    }

    public static void drawColoredText(String text, int x, int y, int color) {
        y = screenHeight - y;
        font.setColor(palette[color][0], palette[color][1], palette[color][2], palette[color][3]);
        font.getData().setScale(fontScale);
        font.draw(batch, text, x, y);
    }

    /**
     * Leaves the font at this scale; the next drawText or drawColoredText sets fontScale again.
     */
    public static void drawScaledText(String text, int x, int y, int color, float scale) {
        y = screenHeight - y;
        font.setColor(palette[color][0], palette[color][1], palette[color][2], palette[color][3]);
        font.getData().setScale(scale);
        font.draw(batch, text, x, y);
    }

    /**
     * New text, detected by its hash, resets all typewriter counters and wraps it to screenWidth -
     * 25. Each call reveals one more character; when a line is complete the second line starts,
     * and once both lines are shown, or no second line exists, pageFinished is set for
     * advanceDialogPage. The same string passed again continues where it was, unless resetPageHash
     * is called.
     */
    public static void drawTypewriterDialog(String title, String text, int height) {
        String visible = "";
        int hash = text.hashCode();
        if (hash != lastPageHash) {
            pauseTicks = 0;
            pageLineOffset = 0;
            charIndex = 0;
            pageIndex = 0;
            pageFinished = false;
            wrappedPages = wrapText(text, screenWidth - 25);
            lastPageHash = hash;
        }

        // With height 100 the step is 20, so over five calls the box top moves from screenHeight -
        // 20 to screenHeight - 100.
        int step = height / 5;
        // the box slides in over five frames before text is shown
        if (pauseTicks < 5) {
            ++pauseTicks;
            drawBox(0, screenHeight - step * pauseTicks, screenWidth, height);
        }

        if (pauseTicks >= 5) {
            drawBox(0, screenHeight - height, screenWidth, height);
            height -= 4;
            int textX = 10;
            if (title != null) {
                drawText(title, textX, screenHeight - height);
            }

            // While the first line is being typed only its visible prefix is drawn; after that the
            // first line is drawn whole and the second is typed below it.
            if (pageLineOffset == 0) {
                visible = wrappedPages[pageIndex].substring(0, charIndex);
                drawText(visible, textX, screenHeight - height + lineHeight);
            } else {
                drawText(wrappedPages[pageIndex], textX, screenHeight - height + lineHeight);
                visible = wrappedPages[pageIndex + 1].substring(0, charIndex);
                drawText(visible, textX, screenHeight - height + lineHeight * 2);
            }

            // charIndex can reach the line's full length, so the whole line shows for one frame
            // before moving on.
            if (charIndex <= wrappedPages[pageIndex + pageLineOffset].length() - 1) {
                ++charIndex;
            } else {
                ++pageLineOffset;
                // An offset above 1 means both lines are done, and an index past the end means the
                // page had only one line; either way the offset is stepped back so the last line
                // stays drawn.
                if (pageLineOffset > 1 || pageIndex + pageLineOffset > wrappedPages.length - 1) {
                    --pageLineOffset;
                    pageFinished = true;
                    return;
                }

                charIndex = 0;
            }

        }
    }

    private static void drawBox(int x, int y, int width, int height) {
        drawMaskRect(x, y, width, height);
    }

    /**
     * Returns null for null, empty or any failed input. Lines break at '\n' or '&', which are
     * dropped, or when the text since the last break is wider than maxWidth, and then the current
     * character starts the next line. With charWidth 20 and maxWidth 100, six characters measure
     * 120, so lines hold six characters. Every line is trimmed.
     */
    public static String[] wrapText(String text, int maxWidth) {
        try {
            if (text == null || text.equals("")) {
                return null;
            }

            text = text.trim();
            Vector lines = new Vector();
            int start = 0;

            int index;
            String ch;
            for(index = 0; index < text.length(); ++index) {
                ch = text.substring(index, index + 1);
                if (ch.equals("\n") || ch.equals("&")) {
                    lines.addElement(text.substring(start, index).trim());
                    start = index + 1;
                } else if (measureTextWidth(text.substring(start, index).trim()) > maxWidth) {
                    lines.addElement(text.substring(start, index).trim());
                    start = index;
                }
            }

            // Adds the text after the last break; it is not added when the text ends exactly on a
            // break.
            if (start != text.length()) {
                lines.addElement(text.substring(start).trim());
            }

            if (lines.isEmpty()) {
                return null;
            } else {
                int count = lines.size();
                String[] result = new String[count];

                for(int i = 0; i < count; ++i) {
                    result[i] = (String)lines.elementAt(i);
                }

                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int absValue(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * The name must not be empty, because stripLeadingSlash reads its first character outside the
     * try. The file is decoded as UTF-8 and also kept in loadedText. Any read or decode failure
     * returns null.
     */
    public static String loadTextFile(String name) {
        String path = stripLeadingSlash(name);

        try {
            FileHandle handle = Gdx.files.internal(path);
            InputStream input = handle.read();
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            int value;
            try {
                while((value = input.read()) != -1) {
                    output.write(value);
                }
            } finally {
                input.close();
            }

            loadedText = null;
            loadedText = new String(output.toByteArray(), "UTF-8");
            return loadedText;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Frees the three textures made in initialize; draws that use them, such as the number, frame
     * and icon methods, must not run afterwards.
     */
    public static void disposeTextures() {
        utilTexture.dispose();
        maskTexture.dispose();
        blackTexture.dispose();
    }

    /**
     * Restarts animatePopup from age 0 with this value and position.
     */
    public static void startPopup(int x, int y, int value) {
        popupValue = value;
        popupX = x;
        popupY = y;
        popupAge = 0;
    }

    /**
     * Stretches the whole mask texture over the rectangle.
     */
    public static void drawMaskRect(int x, int y, int width, int height) {
        y = screenHeight - y - height;
        batch.draw(maskTexture, x, y, width, height, 0, 0, maskTexture.getWidth(), maskTexture.getHeight(), false, false);
    }

    /**
     * Returns 0 to bound - 1, and 0 for any bound below 2.
     */
    public static int randomBelow(int bound) {
        return bound < 2 ? 0 : MathUtils.random(0, bound - 1);
    }

    /**
     * Called once per frame. When no message is showing it takes the next one from the queue,
     * slides it in from the right, and clears it after 151 frames so the next one can start.
     */
    public static void updateMessage() {
        if (queueSize != 0 || currentMessage != null) {
            if (queueSize > 0 && currentMessage == null) {
                dequeueMessage();
            }

            if (currentMessage != null) {
                int lineY = screenHeight - 22;
                if (messageX > 0) {
                    // Moves the text a quarter of the way each frame. Integer division stops it
                    // once messageX is below 4; from 480 it settles at 3.
                    messageX -= messageX / 4;
                }

                if (messageX < 0) {
                    messageX = 0;
                }

                drawMaskRect(0, lineY - 2, screenWidth, 24);
                drawColoredText(currentMessage, messageX, lineY, 5);
                ++messageAge;
                if (messageAge > 150) {
                    currentMessage = null;
                }

            }
        }
    }

    /**
     * Builds a frame from utilTexture: four 20-pixel corners, then edges tiled with 40-pixel
     * pieces plus one shorter piece for the rest. For width 130 the inner 90 pixels take two full
     * pieces and a 10-pixel piece.
     */
    public static void drawFrame(int x, int y, int width, int height) {
        int edgeLength = 40;
        int cornerSize = 20;
        drawTextureRegion(utilTexture, 423, 0, cornerSize, cornerSize, x, y);
        drawTextureRegion(utilTexture, 485, 0, cornerSize, cornerSize, x + width - cornerSize, y);
        drawTextureRegion(utilTexture, 423, 63, cornerSize, cornerSize, x, y + height - cornerSize);
        drawTextureRegion(utilTexture, 485, 63, cornerSize, cornerSize, x + width - cornerSize, y + height - cornerSize);

        int i;
        for(i = 0; i < (width - cornerSize - cornerSize) / edgeLength; ++i) {
            drawTextureRegion(utilTexture, 443, 0, edgeLength, cornerSize, x + cornerSize + i * edgeLength, y);
            drawTextureRegion(utilTexture, 443, 63, edgeLength, cornerSize, x + cornerSize + i * edgeLength, y + height - cornerSize);
        }

        if ((width - cornerSize - cornerSize) % edgeLength > 0) {
            drawTextureRegion(utilTexture, 443, 0, (width - cornerSize - cornerSize) % edgeLength, cornerSize, x + cornerSize + i * edgeLength, y);
            drawTextureRegion(utilTexture, 443, 63, (width - cornerSize - cornerSize) % edgeLength, cornerSize, x + cornerSize + i * edgeLength, y + height - cornerSize);
        }

        for(i = 0; i < (height - cornerSize - cornerSize) / edgeLength; ++i) {
            drawTextureRegion(utilTexture, 423, cornerSize, cornerSize, edgeLength, x, y + cornerSize + i * edgeLength);
            drawTextureRegion(utilTexture, 485, cornerSize, cornerSize, edgeLength, x + width - cornerSize, y + cornerSize + i * edgeLength);
        }

        if ((height - cornerSize - cornerSize) % edgeLength > 0) {
            drawTextureRegion(utilTexture, 423, cornerSize, cornerSize, (height - cornerSize - cornerSize) % edgeLength, x, y + cornerSize + i * edgeLength);
            drawTextureRegion(utilTexture, 485, cornerSize, cornerSize, (height - cornerSize - cornerSize) % edgeLength, x + width - cornerSize, y + cornerSize + i * edgeLength);
        }

    }

    /**
     * Messages sent while 63 are queued are ignored.
     */
    public static void enqueueMessage(String message) {
        if (queueSize < 63) {
            messageQueue[queueSize] = message;
            ++queueSize;
        }

    }

    /**
     * Direction -2 moves the cursor one line down and -1 one line up, clamping its column to the
     * new line's length and moving scrollOffset within 0 to maxScroll when the box scrolls. Other
     * directions change nothing. The direction is returned, or -100 when no text has been laid out
     * yet.
     */
    public static int handleScroll(int direction) {
        if (lastTextLength == 0) {
            return -100;
        } else {
            switch(direction) {
                case -2:
                    if (cursorLine < lineCount - 1) {
                        if (cursorColumn > wrappedLines.elementAt(cursorLine + 1).toString().length()) {
                            cursorColumn = wrappedLines.elementAt(cursorLine + 1).toString().length();
                        }

                        ++cursorLine;
                    }

                    if (!scrollable) {
                        break;
                    }

                    scrollOffset = scrollOffset + 1;
                    scrollOffset = scrollOffset > maxScroll ? maxScroll : scrollOffset;
                    break;
                case -1:
                    if (cursorLine > 0) {
                        if (cursorColumn > wrappedLines.elementAt(cursorLine - 1).toString().length()) {
                            cursorColumn = wrappedLines.elementAt(cursorLine - 1).toString().length();
                        }

                        --cursorLine;
                    }

                    if (!scrollable) {
                        break;
                    }

                    scrollOffset = scrollOffset - 1;
                    scrollOffset = scrollOffset < 0 ? 0 : scrollOffset;
            }

            return direction;
        }
    }

    /**
     * Draws popupValue with its sign, rising one pixel per frame for 41 frames (ages 0 to 40).
     */
    public static void animatePopup() {
        int maxAge = 40;
        if (popupAge <= maxAge) {
            drawNumber(0, popupX, popupY - popupAge, popupValue, 1);
            ++popupAge;
        }
    }

    /**
     * Returns null when the text has no '\n', so callers must handle single-line text themselves.
     * Otherwise the array has one slot per newline plus one. '\r' becomes a space. "ab\ncd" gives
     * {"ab", "cd"}, while "ab\n" gives {"ab", null}, because an empty last line is never stored.
     */
    public static String[] splitLines(String text) {
        text = text.replace('\r', ' ');
        int count = 0;
        char newline = '\n';

        int end;
        String[] lines;
        for(end = 0; end < text.length(); ++end) {
            if (text.charAt(end) == newline) {
                ++count;
            }
        }

        if (count < 1) {
            return null;
        } else {
            lines = new String[count + 1];
            end = 0;
            int lineIndex = 0;
            int start = 0;

            for(int i = 0; i < text.length(); ++i) {
                if (newline == text.charAt(i)) {
                    lines[lineIndex] = text.substring(start, end);
                    ++lineIndex;
                    start = i + 1;
                    end = start;
                } else {
                    ++end;
                }
            }

            if (end > start) {
                lines[lineIndex] = text.substring(start, end);
            }

            return lines;
        }
    }

    /**
     * Assumes a monospaced font: charWidth times the length, and 0 for null.
     */
    public static int measureTextWidth(String text) {
        int width = 0;
        if (text != null) {
            width = charWidth * text.length();
        }

        return width;
    }

    /**
     * Draws the toast and moves it up 3 pixels per frame until toastY falls below -30. From the
     * middle of a 320-pixel screen (160) that takes about 64 frames.
     */
    public static void updateToast() {
        if (toastY >= -30) {
            drawMaskRect(0, toastY - 2, screenWidth, 24);
            drawText(toastText, toastX, toastY);
            toastY -= 3;
        }
    }

    /**
     * Takes the oldest message and shifts the rest forward one slot.
     */
    public static void dequeueMessage() {
        if (queueSize != 0) {
            currentMessage = messageQueue[0];

            for(int i = 0; i < queueSize - 1; ++i) {
                messageQueue[i] = messageQueue[i + 1];
            }

            --queueSize;
            messageAge = 0;
            // The message starts at the right screen edge.
            messageX = screenWidth;
        }
    }

    /**
     * Starts the toast at half screen height, centred by its monospaced width.
     */
    public static void showToast(String text) {
        toastText = text;
        toastY = screenHeight / 2;
        toastX = (screenWidth - text.length() * charWidth) / 2;
    }

    /**
     * The path must not be empty, since its first character is read.
     */
    public static String stripLeadingSlash(String path) {
        return path.charAt(0) == '/' ? path.substring(1) : path;
    }

    /**
     * Order matters: the batch, font, textures, metrics and line storage are all needed before any
     * other method here is used. charWidth and lineHeight are fixed at 20 to match the 20-pixel
     * font.
     */
    public static void initialize() {
        loadByteTable("sys/a");
        batch = new SpriteBatch();
        batch.maxSpritesInBatch = 2048;
        font = new BitmapFont(Gdx.files.internal("sys/hz20.fnt"), Gdx.files.internal("sys/hz20.png"), false);
        assets = new AssetManager();
        // Registers the loader that loadTexture needs for FltTexture assets.
        assets.setLoader(FltTexture.class, new TextureDataLoader(new InternalFileHandleResolver()));
        loaderParams = new FltLoaderParams();
        fontScale = 1.0F;
        charWidth = 20;
        lineHeight = 20;
        utilTexture = new Texture(Gdx.files.internal("sys/util.png"));
        maskTexture = new Texture(Gdx.files.internal("sys/mask.png"));
        blackTexture = new Texture(Gdx.files.internal("sys/black.png"));
        iconRegion0 = new IconSprite();
        iconRegion0.setRegion(utilTexture, 198, 119, 42, 42);
        iconRegion1 = new IconSprite();
        iconRegion1.setRegion(utilTexture, 246, 119, 42, 42);
        iconRegion2 = new IconSprite();
        iconRegion2.setRegion(utilTexture, 293, 119, 42, 42);
        iconRegion3 = new IconSprite();
        iconRegion3.setRegion(utilTexture, 339, 119, 42, 42);
        iconRegion4 = new IconSprite();
        iconRegion4.setRegion(utilTexture, 387, 119, 42, 42);
        iconRegion5 = new IconSprite();
        iconRegion5.setRegion(utilTexture, 0, 126, 46, 46);
        iconRegion6 = new IconSprite();
        iconRegion6.setRegion(utilTexture, 94, 126, 46, 46);
        // drawTextBox and resetLines use these from their first call, so they must exist before
        // any text box is drawn.
        wrappedLines = new Vector();
        lineBuffer = new StringBuffer();
    }

    /**
     * Paths ending in "flt" go through the AssetManager, and the loop blocks until all queued
     * assets have finished loading; other paths become a new Texture each call.
     */
    public static Texture loadTexture(String name) {
        String path = stripLeadingSlash(name);
        Texture texture;
        if (path.endsWith("flt")) {
            assets.load(path, FltTexture.class, loaderParams);

            while(!assets.update()) {
            }

            texture = assets.get(path, FltTexture.class);
        } else {
            texture = new Texture(Gdx.files.internal(path));
        }

        return texture;
    }

    /**
     * Makes the next drawTypewriterDialog call re-wrap and restart even if the text is unchanged.
     */
    public static void resetPageHash() {
        lastPageHash = -1;
    }

    /**
     * Sets the first entry only while it is still 0, so repeated calls change nothing.
     */
    public static void initGlyphShifts() {
        if (glyphShifts[0] == 0) {
            glyphShifts[0] = 20;
        }

    }

    /**
     * If the file can't be read, the exception is swallowed and byteTable keeps its current array.
     */
    public static void loadByteTable(String name) {
        String path = stripLeadingSlash(name);

        try {
            byteTable = Gdx.files.internal(path).readBytes();
        } catch (Exception e) {
        }

    }

    /**
     * Like initGlyphShifts, this changes the first entry only once.
     */
    public static void initGlyphOffsets() {
        if (glyphOffsets[0][0] == 0) {
            glyphOffsets[0][0] = 10;
        }

    }

    /**
     * When not on the last line, the column advances and, past the line's end, wraps to column 1
     * of the next line, scrolling by one up to maxScroll. On the last line the column is clamped
     * to that line's length.
     */
    public static void moveCursorForward() {
        if (cursorLine < lineCount - 1) {
            ++cursorColumn;
            if (cursorColumn > wrappedLines.elementAt(cursorLine).toString().length()) {
                cursorColumn = 1;
                if (wrappedLines.size() > 1) {
                    ++cursorLine;
                }

                if (scrollable) {
                    scrollOffset = scrollOffset + 1;
                    scrollOffset = scrollOffset > maxScroll ? maxScroll : scrollOffset;
                }
            }
        } else {
            cursorColumn = cursorColumn + 1;
            cursorColumn = cursorColumn > wrappedLines.elementAt(cursorLine).toString().length() ? wrappedLines.elementAt(cursorLine).toString().length() : cursorColumn;
        }

    }

    /**
     * Mirrors moveCursorForward: going below column 1 moves to the end of the previous line and
     * scrolls back one, never below 0. On the first line the column stops at 0.
     */
    public static void moveCursorBackward() {
        if (cursorLine > 0) {
            --cursorColumn;
            if (cursorColumn < 1) {
                cursorColumn = wrappedLines.elementAt(cursorLine - 1).toString().length();
                --cursorLine;
                if (scrollable) {
                    scrollOffset = scrollOffset - 1;
                    scrollOffset = scrollOffset >= 0 ? scrollOffset : 0;
                }
            }
        } else {
            cursorColumn = cursorColumn - 1;
            cursorColumn = cursorColumn >= 0 ? cursorColumn : 0;
        }

    }

    /**
     * Clears layout and scroll state before drawTextBox re-wraps; cursorColumn and lastTextLength
     * are kept so cursor tracking carries over to the new text.
     */
    private static void resetLines() {
        lineCount = 0;
        maxScroll = 0;
        scrollOffset = 0;
        scrollable = false;
        wrappedLines.removeAllElements();
        lineBuffer.delete(0, lineBuffer.length());
        cursorLine = 0;
    }

    /**
     * The box scrolls when the lines are taller than boxHeight. maxScroll is the overflow rounded
     * up to whole lines: with 8 lines of 20 pixels and boxHeight 100, (160 + 19 - 100) / 20 = 3.
     */
    private static boolean updateScrollable() {
        boolean overflows = lineCount * lineHeight > boxHeight;
        scrollable = overflows;
        if (scrollable) {
            maxScroll = (lineCount * lineHeight + lineHeight - 1 - boxHeight) / lineHeight;
        }

        return scrollable;
    }
}
