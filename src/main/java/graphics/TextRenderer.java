/*
 * loadFont must run first, on the GL thread: it reads fonts/font.json, bakes one Face per listed
 * size into an alpha-only atlas through GlState, and fills the colour palette. drawText,
 * measureWidth, getLineHeight and wrapText then look up the Face for a size, so a size that was
 * not baked, or a colour index missing from the palette, fails with NullPointerException. Each
 * character is upper-cased and mapped to an index in the printable ASCII range. Drawing queues one
 * textured quad per character through Graphics.drawRegion, tinted by the palette colour.
 */
package graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws text in upper case through the sprite batch, from one glyph atlas per font size baked from
 * the face that assets fonts/font.json names. Sizes, widths and boxes are in layout units. The
 * font argument of every method is ignored: there is one font.
 */
public class TextRenderer {
  /**
   * Atlases are baked at this multiple of the layout size, so text stays sharp on screens about
   * twice as wide as the layout.
   */
  private static final int SCALE = 2;

  /**
   * Width in atlas pixels of each row of glyph cells; a cell that would pass it starts a new row.
   */
  private static final int ATLAS_WIDTH = 1024;
  /**
   * The printable ASCII range: 95 glyphs from space to tilde.
   */
  private static final char FIRST = ' ', LAST = '~';

  private final Graphics graphics;
  private final Map<Integer, Face> faces = new HashMap<>();
  /**
   * Maps a colour index to packed ARGB, the form Graphics takes.
   */
  private final Map<Integer, Integer> palette = new HashMap<>();

  public TextRenderer(Graphics graphics) {
    this.graphics = graphics;
  }

  /**
   * Reads fonts/font.json: "face" the font file in fonts/, "sizes" the sizes to bake, and
   * "colours" the palette from colour index to "#RRGGBB".
   */
  public void loadFont(GlState glState, Context context) throws IOException, JSONException {
    JSONObject table;
    try (InputStream in = context.getAssets().open("fonts/font.json")) {
      table = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + table.getString("face"));
    JSONArray sizes = table.getJSONArray("sizes");
    for (int i = 0; i < sizes.length(); i++) {
      // Each size gets its own atlas texture, uploaded at once, which is why this needs the GL
      // thread.
      faces.put(sizes.getInt(i), new Face(glState, typeface, sizes.getInt(i)));
    }
    JSONObject colours = table.getJSONObject("colours");
    for (Iterator<String> keys = colours.keys(); keys.hasNext();) {
      String key = keys.next();
      // Keys must be integers; Color.parseColor turns "#RRGGBB" into an opaque ARGB int.
      palette.put(Integer.parseInt(key), Color.parseColor(colours.getString(key)));
    }
  }

  /**
   * Queues text, its lines split at '\n', inside box: hAlign 0 left, 1 centre, 2 right; vAlign 0
   * top, 1 centre. A scissor rect, in device pixels with the origin at the bottom left, clips it.
   *
   * @param f unused
   */
  public void drawText(int font, int colour, String text, int size, Rect box, int hAlign, int vAlign, float f, Rect scissor) {
    Face face = faces.get(size);
    // The -1 limit keeps trailing empty lines, so "A\n" counts as two lines and takes two line
    // heights.
    String[] lines = text.split("\n", -1);
    // vAlign 0 keeps the top and 1 centres: box y 100, height 60 and two 20-unit lines give 100 +
    // (60 - 40) / 2 = 110.
    float y = box.y + (box.height - lines.length * face.lineHeight) * vAlign / 2;
    if (scissor != null) {
      // Clipping flushes what was queued before it; clip(null) after the loop flushes this text
      // while the scissor is still on.
      graphics.clip(scissor);
    }
    for (String line : lines) {
      // hAlign scales the free width by 0, 1/2 or 1: box x 0, width 200 and a 50-unit line start
      // at 0, 75 or 150.
      face.draw(graphics, line, box.x + (box.width - face.width(line)) * hAlign / 2, y, palette.get(colour));
      y += face.lineHeight;
    }
    if (scissor != null) {
      graphics.clip(null);
    }
  }

  /**
   * @return the width of the widest line
   */
  public int measureWidth(int font, String text, int size) {
    float width = 0;
    // A plain split drops trailing empty lines, which add no width; empty text gives 0.
    for (String line : text.split("\n")) {
      width = Math.max(width, faces.get(size).width(line));
    }
    // Rounded up, so a width of 40.3 is reported as 41.
    return (int) Math.ceil(width);
  }

  public int getLineHeight(int font, int size) {
    return (int) Math.ceil(faces.get(size).lineHeight);
  }

  public void flush() {
    graphics.flush();
  }

  /**
   * Breaks the text into lines at spaces so that each line fits box.width, keeping its own line
   * breaks. A word wider than the box gets a line of its own.
   *
   * @return one element: the whole wrapped text, its lines joined with '\n'
   */
  public String[] wrapText(int font, String text, int size, Rect box) {
    Face face = faces.get(size);
    List<String> lines = new ArrayList<>();
    // The -1 limits keep empty paragraphs and runs of spaces; a run of spaces gives empty words,
    // which are rejoined so the spaces survive.
    for (String paragraph : text.split("\n", -1)) {
      String line = null;
      for (String word : paragraph.split(" ", -1)) {
        // The first word of a paragraph is taken without a width test, so a word wider than the
        // box stands alone.
        if (line == null) {
          line = word;
        }
        else if (face.width(line + " " + word) > box.width) {
          lines.add(line);
          line = word;
        }
        else {
          line += " " + word;
        }
      }
      lines.add(line);
    }
    return new String[] {String.join("\n", lines)};
  }

  /**
   * @return the glyph index of a character shown in upper case, '?' for those the atlas lacks
   */
  private static int glyph(char c) {
    c = Character.toUpperCase(c);
    // 'a' becomes 'A', index 65 - 32 = 33; 'é' upper-cases to 'É', which is outside the range, so
    // it shows as '?'.
    return (c >= FIRST && c <= LAST ? c : '?') - FIRST;
  }

  /**
   * One baked size: the atlas, each glyph's cell in it (atlas pixels) and each glyph's advance
   * (layout units).
   */
  private static class Face {
    final int[] cellX = new int[LAST - FIRST + 1], cellY = new int[LAST - FIRST + 1], cellWidth = new int[LAST - FIRST + 1];
    final float[] advance = new float[LAST - FIRST + 1];
    /**
     * pad and cellHeight are in atlas pixels; lineHeight is in layout units.
     */
    final int pad, cellHeight;
    final float lineHeight;
    final Texture atlas;

    Face(GlState glState, Typeface typeface, int size) {
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setTypeface(typeface);
      // Size 20 is baked at 40 pixels, so pad becomes 40 / 8 = 5 atlas pixels, with integer
      // division rounding down.
      paint.setTextSize(size * SCALE);
      Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
      // Room around each glyph for the parts that reach past its advance, such as the hook of a J.
      pad = size * SCALE / 8;
      // ascent is negative, so descent - ascent is the full text height; the pads above and below
      // make room for overhang.
      cellHeight = metrics.descent - metrics.ascent + 2 * pad;
      // Line height leaves out the pads, so lines are spaced by the font's ascent-to-descent
      // height.
      lineHeight = (float) (metrics.descent - metrics.ascent) / SCALE;
      int x = 0, y = 0;
      for (int i = 0; i < advance.length; i++) {
        // Cells are packed left to right; a cell that would pass 1024 starts the next row, one
        // cellHeight lower.
        float width = paint.measureText(String.valueOf((char) (FIRST + i)));
        advance[i] = width / SCALE;
        cellWidth[i] = (int) Math.ceil(width) + 2 * pad;
        if (x + cellWidth[i] > ATLAS_WIDTH) {
          x = 0;
          y += cellHeight;
        }
        cellX[i] = x;
        cellY[i] = y;
        x += cellWidth[i];
      }
      // The height is the last row's top plus one cell. ALPHA_8 keeps only coverage, so the colour
      // comes from the tint at draw time.
      Bitmap bitmap = Bitmap.createBitmap(ATLAS_WIDTH, y + cellHeight, Bitmap.Config.ALPHA_8);
      Canvas canvas = new Canvas(bitmap);
      for (int i = 0; i < advance.length; i++) {
        // The baseline sits pad - ascent below the cell top, so the tallest glyphs start pad
        // pixels in.
        canvas.drawText(String.valueOf((char) (FIRST + i)), cellX[i] + pad, cellY[i] + pad - metrics.ascent, paint);
      }
      atlas = glState.upload(bitmap);
    }

    float width(String line) {
      float width = 0;
      for (int i = 0; i < line.length(); i++) {
        // Sums advances, not cell widths, so the padding adds no width.
        width += advance[glyph(line.charAt(i))];
      }
      return width;
    }

    /**
     * Queues one line with its top-left corner at x, y.
     */
    void draw(Graphics graphics, String line, float x, float y, int colour) {
      for (int i = 0; i < line.length(); i++) {
        int glyph = glyph(line.charAt(i));
        float u = cellX[glyph], v = cellY[glyph], w = cellWidth[glyph];
        // The quad is moved up and left by the pad in layout units (5 / 2 = 2.5 for size 20), so
        // the ink lands at x, y with the padding outside; the UVs are the cell's atlas pixels
        // divided by the atlas size.
        graphics.drawRegion(atlas, x - (float) pad / SCALE, y - (float) pad / SCALE, w / SCALE, (float) cellHeight / SCALE,
            u / atlas.width, v / atlas.height, (u + w) / atlas.width, (v + cellHeight) / atlas.height, colour);
        // Moving on by the advance, not by the cell width, lets neighbouring cells overlap in
        // their padding.
        x += advance[glyph];
      }
    }
  }
}
