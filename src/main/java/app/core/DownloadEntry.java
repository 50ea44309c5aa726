/*
 * Immutable record of one download: the video's ids, title and owner, the chosen quality and
 * codec, byte progress, a state and an error string, timestamps, video, audio and mpd file names,
 * and a remote target. copy builds a new entry from an existing one, with only seven of its fields
 * open to change. equals and hashCode cover every field in declaration order.
 */
package app.core;

public final class DownloadEntry {
	public final String id;
	public final String bvid;
	public final long aid;
	public final long cid;
	public final String title;
	public final String pic;
	public final String ownerName;
	public final String ownerFace;
	public final long ownerMid;
	public final int durationSec;
	public final int qn;
	public final String qualityLabel;
	public final String codec;
	public final int audioQualityId;
	public final long totalBytes;
	public final long downloadedBytes;
	public final String state;
	public final String error;
	public final long createdAtMs;
	public final long updatedAtMs;
	public final long epId;
	public final boolean isDash;
	public final String videoFileName;
	public final String audioFileName;
	public final String mpdFileName;
	public final boolean toRemote;
	public final String remoteBase;

	public DownloadEntry(String id, String bvid, long aid, long cid, String title, String pic, String ownerName,
						 String ownerFace, long ownerMid, int durationSec, int qn, String qualityLabel, String codec,
						 int audioQualityId, long totalBytes, long downloadedBytes, String state, String error,
						 long createdAtMs, long updatedAtMs, long epId, boolean isDash, String videoFileName,
						 String audioFileName, String mpdFileName, boolean toRemote, String remoteBase) {
		// Only these seven strings are checked, so id, state, error, the file names and remoteBase
		// may be null here.
		UtilsKt.checkParameterIsNotNull("bvid", bvid);
		UtilsKt.checkParameterIsNotNull("title", title);
		UtilsKt.checkParameterIsNotNull("pic", pic);
		UtilsKt.checkParameterIsNotNull("ownerName", ownerName);
		UtilsKt.checkParameterIsNotNull("ownerFace", ownerFace);
		UtilsKt.checkParameterIsNotNull("qualityLabel", qualityLabel);
		UtilsKt.checkParameterIsNotNull("codec", codec);
		this.id = id;
		this.bvid = bvid;
		this.aid = aid;
		this.cid = cid;
		this.title = title;
		this.pic = pic;
		this.ownerName = ownerName;
		this.ownerFace = ownerFace;
		this.ownerMid = ownerMid;
		this.durationSec = durationSec;
		this.qn = qn;
		this.qualityLabel = qualityLabel;
		this.codec = codec;
		this.audioQualityId = audioQualityId;
		this.totalBytes = totalBytes;
		this.downloadedBytes = downloadedBytes;
		this.state = state;
		this.error = error;
		this.createdAtMs = createdAtMs;
		this.updatedAtMs = updatedAtMs;
		this.epId = epId;
		this.isDash = isDash;
		this.videoFileName = videoFileName;
		this.audioFileName = audioFileName;
		this.mpdFileName = mpdFileName;
		this.toRemote = toRemote;
		this.remoteBase = remoteBase;
	}

	// A set bit in flag keeps the original's value for that field instead of the given one
	public static DownloadEntry copy(DownloadEntry original, long totalBytes, long downloadedBytes, String state,
									 String error, long updatedAtMs, boolean isDash, String remoteBase, int flag) {
		// Bit n of flag matches constructor parameter n counted from 0. totalBytes is parameter
		// 14, so bit 14 (16384) keeps it; downloadedBytes is 15 (32768), state 16 (65536), error
		// 17 (131072), isDash 21 (2097152) and remoteBase 26 (67108864). For example, flag 81920 =
		// 16384 + 65536 keeps totalBytes and state from original and takes downloadedBytes, error,
		// isDash and remoteBase from the arguments.
		String id = original.id;
		String bvid = original.bvid;
		long aid = original.aid;
		long cid = original.cid;
		String title = original.title;
		String pic = original.pic;
		String ownerName = original.ownerName;
		String ownerFace = original.ownerFace;
		long ownerMid = original.ownerMid;
		int durationSec = original.durationSec;
		int qn = original.qn;
		String qualityLabel = original.qualityLabel;
		String codec = original.codec;
		int audioQualityId = original.audioQualityId;
		long total = (flag & 16384) != 0 ? original.totalBytes : totalBytes;
		long downloaded = (flag & 32768) != 0 ? original.downloadedBytes : downloadedBytes;
		String st = (flag & 65536) != 0 ? original.state : state;
		String err = (flag & 131072) != 0 ? original.error : error;
		// updatedAtMs has no flag bit, so the argument is always used, while createdAtMs and epId
		// always come from original.
		long created = original.createdAtMs;
		long epId = original.epId;
		boolean dash = (flag & 2097152) != 0 ? original.isDash : isDash;
		String videoFileName = original.videoFileName;
		String audioFileName = original.audioFileName;
		String mpdFileName = original.mpdFileName;
		boolean toRemote = original.toRemote;
		String remoteBaseFinal = (flag & 67108864) != 0 ? original.remoteBase : remoteBase;
		original.getClass();
		UtilsKt.checkParameterIsNotNull("bvid", bvid);
		UtilsKt.checkParameterIsNotNull("title", title);
		UtilsKt.checkParameterIsNotNull("pic", pic);
		UtilsKt.checkParameterIsNotNull("ownerName", ownerName);
		UtilsKt.checkParameterIsNotNull("ownerFace", ownerFace);
		UtilsKt.checkParameterIsNotNull("qualityLabel", qualityLabel);
		UtilsKt.checkParameterIsNotNull("codec", codec);
		// remoteBase goes through the not-null check here although the constructor does not check
		// it, whether the value came from the arguments or was kept from original.
		UtilsKt.checkParameterIsNotNull("remoteBase", remoteBaseFinal);
		return new DownloadEntry(
				id, bvid, aid, cid, title, pic, ownerName, ownerFace, ownerMid, durationSec, qn,
				qualityLabel, codec, audioQualityId, total, downloaded, st, err, created, updatedAtMs,
				epId, dash, videoFileName, audioFileName, mpdFileName, toRemote, remoteBaseFinal
		);
	}

	/**
	 * Compares all 27 fields, reference fields through UtilsKt.areEqual and primitives with ==;
	 * the first mismatch ends the chain.
	 */
	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof DownloadEntry)) {
			return false;
		}
		DownloadEntry that = (DownloadEntry) other;
		return UtilsKt.areEqual(this.id, that.id) &&
				UtilsKt.areEqual(this.bvid, that.bvid) &&
				this.aid == that.aid &&
				this.cid == that.cid &&
				UtilsKt.areEqual(this.title, that.title) &&
				UtilsKt.areEqual(this.pic, that.pic) &&
				UtilsKt.areEqual(this.ownerName, that.ownerName) &&
				UtilsKt.areEqual(this.ownerFace, that.ownerFace) &&
				this.ownerMid == that.ownerMid &&
				this.durationSec == that.durationSec &&
				this.qn == that.qn &&
				UtilsKt.areEqual(this.qualityLabel, that.qualityLabel) &&
				UtilsKt.areEqual(this.codec, that.codec) &&
				this.audioQualityId == that.audioQualityId &&
				this.totalBytes == that.totalBytes &&
				this.downloadedBytes == that.downloadedBytes &&
				UtilsKt.areEqual(this.state, that.state) &&
				UtilsKt.areEqual(this.error, that.error) &&
				this.createdAtMs == that.createdAtMs &&
				this.updatedAtMs == that.updatedAtMs &&
				this.epId == that.epId &&
				this.isDash == that.isDash &&
				UtilsKt.areEqual(this.videoFileName, that.videoFileName) &&
				UtilsKt.areEqual(this.audioFileName, that.audioFileName) &&
				UtilsKt.areEqual(this.mpdFileName, that.mpdFileName) &&
				this.toRemote == that.toRemote &&
				UtilsKt.areEqual(this.remoteBase, that.remoteBase);
	}

	/**
	 * Folds the fields in declaration order with the usual multiply-by-31 step, each long reduced
	 * as x ^ (x >>> 32) and each boolean as 1231 or 1237. For example, aid = 0x100000002 gives
	 * 0x100000002 ^ 0x1 = 0x100000003, whose low 32 bits are 3. id and remoteBase are null-checked
	 * here and hash to 0 when null.
	 */
	@Override
	public final int hashCode() {
		int result = DrawableUtils.combineHash((this.id == null ? 0 : this.id.hashCode()) * 31, 31, this.bvid);
		result = DrawableUtils.combineHash(DrawableUtils.combineHash(DrawableUtils.combineHash(DrawableUtils.combineHash(
				((result + (int)(this.aid ^ (this.aid >>> 32))) * 31 + (int)(this.cid ^ (this.cid >>> 32))) * 31,
				31, this.title), 31, this.pic), 31, this.ownerName), 31, this.ownerFace);
		result = (DrawableUtils.combineHash(DrawableUtils.combineHash(
				(((result + (int)(this.ownerMid ^ (this.ownerMid >>> 32))) * 31 + this.durationSec) * 31 + this.qn) * 31,
				31, this.qualityLabel), 31, this.codec) + this.audioQualityId) * 31;
		result = DrawableUtils.combineHash(DrawableUtils.combineHash(
				((result + (int)(this.totalBytes ^ (this.totalBytes >>> 32))) * 31
						+ (int)(this.downloadedBytes ^ (this.downloadedBytes >>> 32))) * 31,
				31, this.state), 31, this.error);
		result = (DrawableUtils.combineHash(DrawableUtils.combineHash(DrawableUtils.combineHash(
				((((result + (int)(this.createdAtMs ^ (this.createdAtMs >>> 32))) * 31
						+ (int)(this.updatedAtMs ^ (this.updatedAtMs >>> 32))) * 31
						+ (int)(this.epId ^ (this.epId >>> 32))) * 31
						+ (this.isDash ? 1231 : 1237)) * 31,
				31, this.videoFileName), 31, this.audioFileName), 31, this.mpdFileName)
				+ (this.toRemote ? 1231 : 1237)) * 31;
		return (this.remoteBase == null ? 0 : this.remoteBase.hashCode()) + result;
	}

	/**
	 * Produces Entry(id=..., bvid=..., ...) from the fields in declaration order; fields appended
	 * straight to the StringBuilder print as null when they are null.
	 */
	@Override
	public final String toString() {
		StringBuilder sb = StringUtil.appendAll("Entry(id=", this.id, ", bvid=", this.bvid, ", aid=");
		sb.append(this.aid);
		StringUtil.appendWithLong(sb, ", cid=", this.cid, ", title=");
		DrawableUtils.appendFields(sb, this.title, ", pic=", this.pic, ", ownerName=");
		DrawableUtils.appendFields(sb, this.ownerName, ", ownerFace=", this.ownerFace, ", ownerMid=");
		DrawableUtils.appendWithInt(sb, this.ownerMid, ", durationSec=", this.durationSec);
		sb.append(", qn=");
		sb.append(this.qn);
		sb.append(", qualityLabel=");
		sb.append(this.qualityLabel);
		sb.append(", codec=");
		sb.append(this.codec);
		sb.append(", audioQualityId=");
		sb.append(this.audioQualityId);
		StringUtil.appendWithLong(sb, ", totalBytes=", this.totalBytes, ", downloadedBytes=");
		sb.append(this.downloadedBytes);
		sb.append(", state=");
		sb.append(this.state);
		sb.append(", error=");
		sb.append(this.error);
		sb.append(", createdAtMs=");
		sb.append(this.createdAtMs);
		StringUtil.appendWithLong(sb, ", updatedAtMs=", this.updatedAtMs, ", epId=");
		sb.append(this.epId);
		sb.append(", isDash=");
		sb.append(this.isDash);
		DrawableUtils.appendFields(sb, ", videoFileName=", this.videoFileName, ", audioFileName=", this.audioFileName);
		sb.append(", mpdFileName=").append(this.mpdFileName);
		sb.append(", toRemote=").append(this.toRemote);
		sb.append(", remoteBase=").append(this.remoteBase);
		sb.append(")");
		return sb.toString();
	}
}
