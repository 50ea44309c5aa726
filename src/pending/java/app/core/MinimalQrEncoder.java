/*
 * Finds the cheapest way to split the input into QR segments, using a shortest-path search over a
 * table indexed by input position, charset encoder and mode. encode seeds edges from position 0,
 * then visits positions in increasing order and extends every best edge that reaches each position
 * through addEdges. updateEdge keeps only the edge with the smallest cachedTotalSize in each cell.
 * The winning edge at the end of the input is wrapped, together with the stuff bits, into an
 * EncodingResult.
 */
package app.core;

import java.nio.charset.Charset;

public final class MinimalQrEncoder {

  public final CharsetEncoderSet eciCharsets;
  public final String input;
  public final int fnc1Position;
  public final boolean gs1;

  public MinimalQrEncoder(String input, Charset priorityCharset, boolean gs1, int fnc1Position) {
    this.input = input;
    this.gs1 = gs1;
    this.eciCharsets = new CharsetEncoderSet(input, priorityCharset);
    this.fnc1Position = fnc1Position;
  }

  public final EncodingResult encode(BitArray stuffBits) throws TimestampDiscontinuityException {
    int len = input.length();
    // edges[i][c][m] holds the cheapest edge found so far that ends at position i in charset c and
    // mode slot m. Row len stands for the end of the input.
    ChunkSizeCalculator[][][] edges =
        new ChunkSizeCalculator[len + 1][eciCharsets.encoders.length][4];

    // Seeds from position 0 with no predecessor. Visiting rows in ascending order is enough,
    // because every edge covers at least one character and so only lands on later rows; row i is
    // therefore final before it is extended.
    addEdges(stuffBits, edges, 0, null);

    // Forward edges.
    for (int i = 1; i <= len; ++i) {
      for (int charsetIndex = 0; charsetIndex < eciCharsets.encoders.length; charsetIndex++) {
        for (int modeIndex = 0; modeIndex < 4; modeIndex++) {
          ChunkSizeCalculator edge = edges[i][charsetIndex][modeIndex];
          if (edge != null && i < len) {
            addEdges(stuffBits, edges, i, edge);
          }
        }
      }
    }

    // Even though edges weren't added for the last step, it still makes sense
    // to look for the smallest size in whole graph.
    int minCharsetIndex = -1;
    int minModeIndex = -1;
    int minSize = Integer.MAX_VALUE;
    for (int charsetIndex = 0; charsetIndex < eciCharsets.encoders.length; charsetIndex++) {
      for (int modeIndex = 0; modeIndex < 4; modeIndex++) {
        ChunkSizeCalculator edge = edges[len][charsetIndex][modeIndex];
        if (edge != null && edge.cachedTotalSize < minSize) {
          minSize = edge.cachedTotalSize;
          minCharsetIndex = charsetIndex;
          minModeIndex = modeIndex;
        }
      }
    }
    // minCharsetIndex stays -1 when no edge reached row len, for example when some character is
    // accepted by no charset and no mode.
    if (!(minCharsetIndex >= 0)) {
      throw new TimestampDiscontinuityException("Internal error: failed to encode \"" + input + "\"");
    }
    return new EncodingResult(this, stuffBits, edges[len][minCharsetIndex][minModeIndex]);
  }

  public static void updateEdge(
      ChunkSizeCalculator[][][] edges, int index, ChunkSizeCalculator edge) {
    int offset;
    switch (edge.mode) {
      case BYTE:
        offset = 3;
        break;
      case ALPHANUMERIC:
        offset = 1;
        break;
      case NUMERIC:
        offset = 2;
        break;
      case KANJI:
        offset = 0;
        break;
      default:
        throw new IllegalStateException("Illegal mode " + edge.mode);
    }
    // Slot numbers are fixed per mode and must stay within the four-wide last dimension allocated
    // in encode.
    ChunkSizeCalculator current = edges[index + edge.characterLength][edge.charsetEncoderIndex][offset];
    // A strictly smaller total replaces the stored edge; on a tie, the earlier edge stays.
    if (current == null || current.cachedTotalSize > edge.cachedTotalSize) {
      edges[index + edge.characterLength][edge.charsetEncoderIndex][offset] = edge;
    }
  }

  public final void addEdges(BitArray stuffBits, ChunkSizeCalculator[][][] edges, int index, ChunkSizeCalculator edge) {
    int start = 0;
    int end = eciCharsets.encoders.length;
    int priorityIndex = eciCharsets.priorityEncoderIndex;
    // The priority charset alone is tried when it can encode this character.
    if (priorityIndex >= 0
        && eciCharsets.encoders[priorityIndex].canEncode(String.valueOf(input.charAt(index)))) {
      // Narrowing the range to that one index means no other charset gets a BYTE edge for this
      // character, even if it could encode it.
      start = priorityIndex;
      end = start + 1;
    }
    char ch = input.charAt(index);
    ChunkSizeCalculator newEdge;
    for (int charsetIndex = start; charsetIndex < end; charsetIndex++) {
      if (this.eciCharsets.encoders[charsetIndex].canEncode(String.valueOf(this.input.charAt(index)))) {
        // BYTE edges always cover one character, with one edge for each charset in range that
        // accepts it. The other modes always use charset index 0.
        newEdge = new ChunkSizeCalculator(this, QrMode.BYTE, index, charsetIndex, 1, edge, stuffBits);
        updateEdge(edges, index, newEdge);
      }
    }
    if (canEncodeInMode(QrMode.KANJI, ch)) {
      newEdge = new ChunkSizeCalculator(this, QrMode.KANJI, index, 0, 1, edge, stuffBits);
      updateEdge(edges, index, newEdge);
    }
    int len = input.length();
    if (canEncodeInMode(QrMode.ALPHANUMERIC, input.charAt(index))) {
      // Alphanumeric covers two characters when the next one also qualifies, and numeric covers up
      // to three. For "123A" at index 0, the numeric edge spans 3 and lands in row 3, while the
      // alphanumeric edge spans 2.
      int size1 =
          index + 1 < len && canEncodeInMode(QrMode.ALPHANUMERIC, input.charAt(index + 1))
              ? 2
              : 1;
      newEdge = new ChunkSizeCalculator(this, QrMode.ALPHANUMERIC, index, 0, size1, edge, stuffBits);
      updateEdge(edges, index, newEdge);
    }
    if (canEncodeInMode(QrMode.NUMERIC, input.charAt(index))) {
      int size;
      if (index + 1 < len && canEncodeInMode(QrMode.NUMERIC, input.charAt(index + 1))) {
        size =
            index + 2 < len && canEncodeInMode(QrMode.NUMERIC, input.charAt(index + 2)) ? 3 : 2;
      } else {
        size = 1;
      }
      newEdge = new ChunkSizeCalculator(this, QrMode.NUMERIC, index, 0, size, edge, stuffBits);
      updateEdge(edges, index, newEdge);
    }
  }

  public static boolean canEncodeInMode(QrMode mode, char c) {
    switch (mode) {
      case NUMERIC:
        return c >= '0' && c <= '9';
      case ALPHANUMERIC:
        // Characters at or above '`' fall outside the table and are rejected. Below that, a table
        // entry of -1 marks a character this mode does not accept.
        return (c < '`' ? QrCharsets.alphanumericTable[c] : -1) != -1;
      case BYTE:
        return true;
      case KANJI:
        return QrCharsets.isDoubleByteKanji(String.valueOf(c));
      default:
        return false;
    }
  }

  public static BitArray charCountBits(int version) {
    // version is reduced through ordinalOf to a group, and each of the first two groups gets its
    // own fixed BitArray. Every later group shares the last one.
    switch (DrawableUtils.ordinalOf(version)) {
      case 0:
        return BitArray.forNumber(9);
      case 1:
        return BitArray.forNumber(26);
      default:
        return BitArray.forNumber(40);
    }
  }
}
