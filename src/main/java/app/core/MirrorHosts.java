/*
 * Shared static state built around ten fixed mirror host names. activeMirrorHosts starts as that
 * fixed list; being volatile, a list assigned to it by one thread is seen by readers on other
 * threads. pendingHosts and hostCache are concurrent collections usable from any thread.
 */
package app.core;

import java.util.concurrent.ConcurrentHashMap;

import java.util.List;

public abstract class MirrorHosts {
	public static final List mirrorHosts = ListUtils.asList(new String[]{
			"upos-sz-mirrorhw.bilivideo.com",
			"upos-sz-mirrorali.bilivideo.com",
			"upos-sz-estgoss.bilivideo.com",
			"upos-sz-mirrorbos.bilivideo.com",
			"upos-sz-mirror14b.bilivideo.com",
			"upos-sz-mirrorcos.bilivideo.com",
			"upos-sz-mirrorhwb.bilivideo.com",
			"upos-sz-mirroralib.bilivideo.com",
			"upos-sz-estghw.bilivideo.com",
			"upos-sz-mirrorbd.bilivideo.com"});
	public static final ConcurrentHashMap.KeySetView pendingHosts = ConcurrentHashMap.newKeySet();
	public static final ConcurrentHashMap hostCache = new ConcurrentHashMap<>();
	public static volatile List activeMirrorHosts = mirrorHosts;
}
