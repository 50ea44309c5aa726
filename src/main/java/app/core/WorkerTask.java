/*
 * Runs one of 29 numbered jobs, or a default one, chosen by the action code, and casts the two
 * untyped arguments to whatever that branch expects. Some branches do blocking work such as
 * network fetches, socket accept loops and log capture, then post another runnable to the main
 * thread with the result. Others update views directly and only make sense on the UI thread.
 * Accept loops in branches 3 and 26 start a new WorkerTask per client with code 4 or 27. The
 * caller must pair each code with arguments of the right types, or the casts throw
 * ClassCastException.
 */
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.PgcDetailActivity;
import com.elvetix.bt.R;
import com.elvetix.bt.views.PbpCurveView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/** Runs one of several background or UI tasks, selected by the action code. */
public final class WorkerTask implements Runnable {

    /**
     * Selects the branch in run(). Codes 0 to 28 have their own cases, and any other value falls
     * to the default scroll-centering branch.
     */
    public final int action;

    /**
     * Its meaning depends on the action, and argument order is not uniform: for code 4 first is
     * the HttpServer and second the Socket, while for code 27 first is the Socket and second the
     * WavStreamServer.
     */
    public final Object first;
    public final Object second;

    /**
     * The action code comes last, after the two arguments; each constructor call in run() follows
     * this order.
     */
    public WorkerTask(Object first, Object second, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    /** Streams the WAV header and then the queued PCM chunks to one client. */
    private final void servePcmClient() {
        // Runs on the per-client thread started by branch 26, with the accepted socket and the
        // shared server state.
        Socket socket = (Socket) this.first;
        WavStreamServer pcmServer = (WavStreamServer) this.second;
        try {
            // Consumes one read of the client's request, up to 4096 bytes, without parsing it; the
            // response is the same whatever was asked for.
            socket.getInputStream().read(new byte[4096]);
            OutputStream outputStream = socket.getOutputStream();
            // The stream has no known end, so Content-Length is set to Integer.MAX_VALUE
            // (2147483647), and the client reads until the socket closes.
            String responseHeader = "HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\nContent-Length: 2147483647\r\nConnection: close\r\n\r\n";
            byte[] bytes = responseHeader.getBytes(TextCharsets.utf8);
            outputStream.write(bytes);
            // The WAV header built from the server's sample rate and channel count goes out before
            // any PCM, so the client can interpret the raw samples that follow.
            outputStream.write(WavStreamServer.buildWavHeader(pcmServer.sampleRate, pcmServer.channelCount));
            outputStream.flush();
            // The 200 ms poll timeout lets the loop notice a cleared running flag within about 200
            // ms even while no chunks arrive; a null poll result just loops again.
            while (pcmServer.running) {
                byte[] chunk = (byte[]) pcmServer.pcmQueue.poll(200L, TimeUnit.MILLISECONDS);
                if (chunk != null) {
                    outputStream.write(chunk);
                    outputStream.flush();
                }
            }
        } catch (Exception e) {
            // A failed write, such as from a client that disconnected, leaves the loop through
            // this catch, so the thread ends after logging.
            Log.w("PcmStreamServer", "client handle error", e);
        } finally {
            // Closing in finally releases the socket on both the normal end of streaming and on
            // errors.
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object first = this.first;
        Object second = this.second;
        switch (this.action) {
            case 0:
                ((FavoritesGridView) first).removeFavoriteItem((VideoItem) second, null);
                return;
            case 1:
                // A step of the HLS playlist tracker copy (FileReceiver is its per-URI bundle); media3's
                // HLS module is not served, the copy stays pending and nothing builds this kind, so it
                // stays out (README):
                // UpgradeController upgradeController = ((TaskHolder) first).controller;
                // Uri uri = ((RequestEntry) second).uri;
                // PendingDownload pendingDownload = (PendingDownload) ((FileReceiver) upgradeController.receiver).owner.pendingDownloads.get(uri);
                // pendingDownload.finish(true);
                throw new UnsupportedOperationException("WorkerTask kind 1");
            // Code 2 does network work and must run off the main thread. It fetches each period id
            // in turn, and afterwards posts HomeTask code 3 to the main handler.
            case 2:
                ArrayList periodIds = (ArrayList) first;
                HomeTabView homeTabView = (HomeTabView) second;
                int periodCount = periodIds.size();
                for (int periodIndex = 0; periodIndex < periodCount; periodIndex++) {
                    // Ids are read as Number, so Integer or Long entries both work; a Long is
                    // narrowed by intValue().
                    int intValue = ((Number) periodIds.get(periodIndex)).intValue();
                    JSONObject musicToplistPeriods = BilibiliApi.Companion.getMusicToplistPeriods(intValue);
                    // A failed fetch returns null and leaves no entry. For example, with ids [3,
                    // 5] and id 5 failing, musicPayloads gains only key 3, and the HomeTask is
                    // still posted.
                    if (musicToplistPeriods != null) {
                        homeTabView.musicPayloads.put(intValue, musicToplistPeriods);
                    }
                }
                homeTabView.mainHandler.post(new HomeTask(homeTabView, 3));
                return;
            // Code 3 is the HttpServer accept loop. It runs until running is cleared and hands
            // each client to a new thread with code 4.
            case 3:
                HttpServer httpServer = (HttpServer) first;
                ServerSocket serverSocket = (ServerSocket) second;
                while (true) {
                    try {
                        // The flag is checked before every accept, so clearing it stops the loop
                        // at the next pass.
                        if (!httpServer.running) {
                            return;
                        }
                        try {
                            Socket acceptedSocket = serverSocket.accept();
                            // The thread is named after the server's threadName with "Client"
                            // appended, and its arguments are (server, socket) as branch 4
                            // expects.
                            new Thread(new WorkerTask(httpServer, acceptedSocket, 4), httpServer.threadName + "Client").start();
                        } catch (Exception ignored) {
                            // Closing the ServerSocket makes a blocked accept throw. When running
                            // is already false this ends the loop quietly; otherwise the error is
                            // ignored and the loop accepts again.
                            if (!httpServer.running) {
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // Reached only by exceptions outside the accept call, such as failing to
                        // start the client thread; the loop then ends for good.
                        Log.w(httpServer.threadName, "accept loop ended", e);
                        return;
                    }
                }
            // Code 4 handles one HTTP request: it parses the request line, headers and body, asks
            // the server for a Response, writes it and closes the socket.
            case 4:
                HttpServer requestServer = (HttpServer) first;
                Socket clientSocket = (Socket) second;
                try {
                    // With a 10 second read timeout, a client that stops sending makes the next
                    // read throw; the exception path still closes the socket.
                    clientSocket.setSoTimeout(10000);
                    InputStream inputStream = clientSocket.getInputStream();
                    OutputStream outputStream = clientSocket.getOutputStream();
                    // Splits on spaces with limit 6. "GET /status HTTP/1.1" gives method "GET" and
                    // path "/status"; a missing part becomes "".
                    List requestParts = StringUtils2.split(HttpServer.readLine(inputStream), new String[]{" "}, 6);
                    String method = (String) CollectionUtils.getOrNull(0, requestParts);
                    if (method == null) {
                        method = "";
                    }
                    String path = (String) CollectionUtils.getOrNull(1, requestParts);
                    if (path == null) {
                        path = "";
                    }
                    int contentLength = 0;
                    // Headers are read until the blank line. Only Content-Length is used, and if
                    // it appears more than once the last value wins.
                    while (true) {
                        String headerLine = HttpServer.readLine(inputStream);
                        if (headerLine.length() == 0) {
                            break;
                        }
                        if (StringUtils3.startsWith(headerLine, "Content-Length:", true)) {
                            // The text after the first colon is trimmed and parsed, so
                            // "Content-Length: 42" gives 42.
                            Integer parsedLength = NumberParser.parseIntOrNull(StringUtils2.trim(StringUtils2.substringAfter(headerLine, ":", headerLine)).toString());
                            // An unparsable length resets the expected body size
                            if (parsedLength == null) {
                                contentLength = 0;
                            } else {
                                contentLength = parsedLength.intValue();
                            }
                        }
                    }
                    byte[] body;
                    // A zero or negative length means no body is read.
                    if (contentLength > 0) {
                        // The buffer grows with the bytes actually received, not the declared length
                        ByteArrayOutputStream bodyStream = new ByteArrayOutputStream(Math.min(contentLength, 8192));
                        byte[] chunk = new byte[8192];
                        int remaining = contentLength;
                        // Reads until the declared count or early end of stream. With a declared
                        // 10000 bytes the reads ask for 8192 and then 1808. A short body is kept
                        // as received, with no error.
                        while (remaining > 0) {
                            int read = inputStream.read(chunk, 0, Math.min(chunk.length, remaining));
                            if (read <= 0) {
                                break;
                            }
                            bodyStream.write(chunk, 0, read);
                            remaining -= read;
                        }
                        body = bodyStream.toByteArray();
                    } else {
                        body = new byte[0];
                    }
                    Response response;
                    try {
                        // Any throwable from the handler, including errors, is answered with an
                        // empty 404 instead of dropping the connection.
                        response = requestServer.handleRequest(method, path, body);
                    } catch (Throwable ignored) {
                        response = new Response("404 Not Found", "text/plain; charset=utf-8", "", new byte[0]);
                    }
                    HttpServer.writeResponse(outputStream, response);
                } catch (Exception ignored) {
                } catch (Throwable th) {
                    // Only non-Exception throwables reach here; the socket is closed before they
                    // are rethrown. The normal path and ordinary exceptions close it below.
                    try {
                        clientSocket.close();
                    } catch (Exception ignored) {
                    }
                    throw th;
                }
                try {
                    clientSocket.close();
                } catch (Exception ignored) {
                }
                return;
            case 5:
                // Code 5 passes the live interaction update straight to the activity's
                // onMembersUpdated.
                LivePlayerActivity livePlayerActivity = (LivePlayerActivity) first;
                LiveInteractInfo liveUpdate = (LiveInteractInfo) second;
                int liveMode = LivePlayerActivity.DEFAULT_MODE;
                livePlayerActivity.onMembersUpdated(liveUpdate);
                return;
            case 6:
                // Code 6 applies anchor info to the live activity; a null map skips all fields but
                // still rerenders the control bar.
                Map anchorInfo = (Map) first;
                LivePlayerActivity liveActivity = (LivePlayerActivity) second;
                int infoMode = LivePlayerActivity.DEFAULT_MODE;
                if (anchorInfo != null) {
                    Object followingValue = anchorInfo.get("following");
                    Boolean following = followingValue instanceof Boolean ? (Boolean) followingValue : null;
                    // Only a real Boolean changes the follow state; a missing or differently typed
                    // value keeps the current isFollowing.
                    liveActivity.isFollowing = following != null ? following.booleanValue() : liveActivity.isFollowing;
                    Object faceValue = anchorInfo.get("face");
                    String face = faceValue instanceof String ? (String) faceValue : null;
                    // A missing or non-string face becomes "", so an earlier face is cleared
                    // rather than kept.
                    if (face == null) {
                        face = "";
                    }
                    liveActivity.anchorFace = face;
                    Object nameValue = anchorInfo.get("name");
                    String anchorName = nameValue instanceof String ? (String) nameValue : null;
                    // An absent or empty name keeps the previous anchorName, and only a new name
                    // rebuilds the info line.
                    if (anchorName != null && anchorName.length() != 0) {
                        liveActivity.anchorName = anchorName;
                        TextView anchorNameView = liveActivity.infoView;
                        if (anchorNameView != null) {
                            anchorNameView.setText(liveActivity.buildInfoLine());
                        }
                    }
                }
                liveActivity.renderControlBar();
                return;
            case 7:
                // Code 7 posts a FocusRequester for row 0 through the recycler view's message
                // queue, so it runs after this task instead of now. With no items nothing is
                // posted.
                TabListBuilder tabListBuilder = (TabListBuilder) first;
                RecyclerView recyclerView = (RecyclerView) second;
                if (!tabListBuilder.items.isEmpty()) {
                    recyclerView.post(new FocusRequester(recyclerView, 0));
                    return;
                }
                return;
            case 8:
                // Code 8 applies loaded items only while the panel is attached; a detached panel
                // drops them.
                ManagerPanelView managerPanelView = (ManagerPanelView) first;
                ArrayList loadedItems = (ArrayList) second;
                if (managerPanelView.isAttachedToWindow()) {
                    managerPanelView.manageButton.setEnabled(true);
                    // The list is cleared and refilled, so it is replaced rather than appended to,
                    // and the adapter then receives CollectionUtils.toList of the new contents.
                    managerPanelView.items.clear();
                    managerPanelView.items.addAll(loadedItems);
                    managerPanelView.adapter.replaceItems(CollectionUtils.toList(managerPanelView.items));
                    return;
                }
                return;
            case 9:
                // Code 9 writes a manual log file with a header and recent logcat output. It
                // prunes old logs and then reports the outcome to the callback on the main thread.
                Context context = (Context) first;
                ResultCallback3 resultCallback3 = (ResultCallback3) second;
                // logFile stays null if getLogDir throws. In that case no fallback file is
                // written, and the callback receives a null file with saved false.
                File logFile = null;
                boolean saved = true;
                try {
                    File logDir = CrashReporter.getLogDir(context);
                    logFile = new File(logDir, "manual_" + CrashReporter.timestamp() + ".log");
                    FileOutputStream fileOutputStream = new FileOutputStream(logFile);
                    try {
                        PrintWriter printWriter = new PrintWriter(fileOutputStream);
                        try {
                            CrashReporter.writeHeader(printWriter, context, "manual");
                            printWriter.flush();
                            try {
                                // logcat with -t 10000 prints at most the last 10000 lines and
                                // exits; -v threadtime adds date, time, process and thread ids to
                                // each line.
                                Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-t", "10000", "-v", "threadtime"});
                                BufferedReader logcatReader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
                                try {
                                    printWriter.println();
                                    printWriter.println("====== logcat ======");
                                    while (true) {
                                        String logLine = logcatReader.readLine();
                                        if (logLine == null) {
                                            break;
                                        } else {
                                            // Every line passes through CrashReporter.redact
                                            // before it reaches the file.
                                            printWriter.println(CrashReporter.redact(logLine));
                                        }
                                    }
                                } catch (Throwable t) {
                                    // On a failure while reading, the reader is closed through
                                    // Closer.closeSuppressed with that throwable and the throwable
                                    // is rethrown; the success path calls it with null.
                                    Closer.closeSuppressed(logcatReader, t);
                                    throw t;
                                }
                                Closer.closeSuppressed(logcatReader, null);
                                // waitFor comes after the output is fully read. Any Exception from
                                // exec, reading or waiting lands in the catch below, which keeps
                                // the header and appends a logcat-failed section.
                                logcat.waitFor();
                            } catch (Exception logcatError) {
                                printWriter.println();
                                printWriter.println("====== logcat failed ======");
                                printWriter.println(logcatError.toString());
                            }
                            printWriter.flush();
                        } catch (Throwable t) {
                            Closer.closeSuppressed(printWriter, t);
                            throw t;
                        }
                        printWriter.close();
                        try {
                            fileOutputStream.getFD().sync();
                        } catch (Exception ignored) {
                        }
                    } catch (Throwable t) {
                        Closer.closeSuppressed(fileOutputStream, t);
                        throw t;
                    }
                    fileOutputStream.close();
                } catch (Exception e) {
                    // Reached when creating or writing the file fails outside the logcat section.
                    Log.e("LogCatcherUtil", "Manual log failed", e);
                    // Falls back to a file holding only the header and the failure
                    if (logFile != null) {
                        try {
                            // Opening without append truncates the partly written file, so it ends
                            // up holding only the header and this failure.
                            FileOutputStream fallbackStream = new FileOutputStream(logFile);
                            try {
                                PrintWriter fallbackWriter = new PrintWriter(fallbackStream);
                                try {
                                    CrashReporter.writeHeader(fallbackWriter, context, "manual");
                                    fallbackWriter.println();
                                    fallbackWriter.println("====== logcat failed ======");
                                    fallbackWriter.println(e.toString());
                                    fallbackWriter.flush();
                                } catch (Throwable t) {
                                    Closer.closeSuppressed(fallbackWriter, t);
                                    throw t;
                                }
                                fallbackWriter.close();
                                fallbackStream.getFD().sync();
                            } catch (Throwable t) {
                                Closer.closeSuppressed(fallbackStream, t);
                                throw t;
                            }
                            fallbackStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                    // saved is false whenever the main write failed, even if the fallback file was
                    // written.
                    saved = false;
                }
                // Pruning runs on both the success and failure paths.
                CrashReporter.pruneOldLogs(context);
                // Posting to the main looper delivers UiTask code 12, with the saved flag and
                // file, on the UI thread whichever thread ran this job.
                new Handler(Looper.getMainLooper()).post(new UiTask(resultCallback3, saved, logFile, 12));
                return;
            case 10:
                // Code 10 shows the result of a login attempt. Success is tested by type first,
                // and each known failure status gets its own toast.
                ProfileView profileView = (ProfileView) first;
                AuthResult authResult = (AuthResult) second;
                if (authResult instanceof SuccessResult) {
                    profileView.qrStatusText.setText(profileView.getContext().getString(R.string.login_success));
                    // On success the QR session cache and state are reset and addingAccount
                    // cleared before the account view refreshes and accountChanged fires, so
                    // listeners see the new account.
                    ProfileView.qrSessionCache.clear();
                    profileView.resetQrState();
                    profileView.addingAccount = false;
                    profileView.refreshAccountView();
                    profileView.accountChanged.invoke();
                    Context profileContext = profileView.getContext();
                    // Only a context that is itself a NativeMainActivity reloads the sidebar
                    // avatar; any other context skips that step.
                    if (!(profileContext instanceof NativeMainActivity)) {
                        profileContext = null;
                    }
                    NativeMainActivity nativeMainActivity = (NativeMainActivity) profileContext;
                    if (nativeMainActivity != null) {
                        nativeMainActivity.loadSidebarAvatar();
                        return;
                    }
                    return;
                }
                if (authResult.equals(AuthStatus.COOKIE_MALFORMED)) {
                    Toast.makeText(profileView.getContext(), R.string.login_cookie_malformed, Toast.LENGTH_LONG).show();
                    return;
                }
                if (authResult.equals(AuthStatus.COOKIE_INVALID)) {
                    Toast.makeText(profileView.getContext(), R.string.login_cookie_invalid, Toast.LENGTH_LONG).show();
                    return;
                } else if (authResult.equals(AuthStatus.MID_MISMATCH)) {
                    Toast.makeText(profileView.getContext(), R.string.login_cookie_mid_mismatch, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    if (!authResult.equals(AuthStatus.NETWORK_ERROR)) {
                        // A result that is neither success nor one of the four listed statuses
                        // ends in ActionException(1, false).
                        throw new ActionException(1, false);
                    }
                    Toast.makeText(profileView.getContext(), R.string.login_cookie_network_error, Toast.LENGTH_LONG).show();
                    return;
                }
            case 11:
                // Code 11 sets one unread flag per tab from the counts. Tabs 0 to 3 map to chat,
                // reply, at and like, and a missing key reads as 0 and gives false.
                MessageCenterView messageCenterView = (MessageCenterView) first;
                JSONObject unreadCounts = (JSONObject) second;
                boolean[] unreadFlags = messageCenterView.tabDirty;
                unreadFlags[0] = unreadCounts.optInt("chat") > 0;
                unreadFlags[1] = unreadCounts.optInt("reply") > 0;
                unreadFlags[2] = unreadCounts.optInt("at") > 0;
                boolean hasLikes = true;
                if (unreadCounts.optInt("like") <= 0) {
                    hasLikes = false;
                }
                unreadFlags[3] = hasLikes;
                // The open tab's flag is cleared last, so that tab never shows as unread whatever
                // its count.
                unreadFlags[messageCenterView.currentTab] = false;
                messageCenterView.updateTabStyles();
                return;
            case 12:
                // Code 12 fetches the messages of one private conversation on this thread and
                // posts the result with TaskRunnable8 code 23 to the view's main handler.
                PrivateConversation privateConversation = (PrivateConversation) first;
                MessageCenterView conversationView = (MessageCenterView) second;
                BilibiliApi bilibiliApi = BilibiliApi.Companion;
                long talkerId = privateConversation.talkerId;
                int sessionType = privateConversation.sessionType;
                // The query asks for at most 30 messages; talker_id and session_type come from the
                // conversation.
                LinkedHashMap queryParams = MapUtils.linkedMapOfPairs(new SaveResult("talker_id", String.valueOf(talkerId)), new SaveResult("session_type", String.valueOf(sessionType)), new SaveResult("size", "30"));
                LinkedHashMap signWbiParams = WbiSigner.INSTANCE.signWbiParams(queryParams, false);
                // WBI-signed parameters are used when signing returns a map; a null from signing
                // falls back to the unsigned parameters.
                JSONObject privateMessages = bilibiliApi.getPrivateMessages("https://api.vc.bilibili.com/svr_sync/v1/svr_sync/fetch_session_msgs", signWbiParams != null ? signWbiParams : queryParams, "conversation");
                // The posted value is null when the request failed, an EmptyList when the response
                // has no messages array, and otherwise the parsed and sorted list.
                Object conversationMessages = null;
                if (privateMessages != null) {
                    JSONArray messageArray = privateMessages.optJSONArray("messages");
                    if (messageArray == null) {
                        conversationMessages = EmptyList.INSTANCE;
                    } else {
                        ArrayList parsedMessages = new ArrayList();
                        int messageCount = messageArray.length();
                        for (int messageIndex = 0; messageIndex < messageCount; messageIndex++) {
                            JSONObject messageJson = messageArray.optJSONObject(messageIndex);
                            if (messageJson != null) {
                                // Missing numeric fields default to 0, and missing content to "".
                                long senderUid = messageJson.optLong("sender_uid", 0L);
                                long msgKey = messageJson.optLong("msg_key", 0L);
                                long timestamp = messageJson.optLong("timestamp", 0L);
                                // Own messages carry no face and a localized sender name
                                String senderFace = senderUid == AccountStore.getActiveAccountId() ? "" : privateConversation.avatar;
                                String senderName = senderUid == AccountStore.getActiveAccountId() ? conversationView.getFormattedString(R.string.msg_private_me) : privateConversation.name;
                                int msgType = messageJson.optInt("msg_type", 0);
                                String content = messageJson.optString("content", "");
                                // The remaining MessageItem fields are filled with empty strings
                                // and zeros; only content is run through parseContent with its
                                // msg_type.
                                parsedMessages.add(new MessageItem(msgKey, timestamp, senderFace, senderUid, senderName, conversationView.parseContent(content, msgType), "", "", "", 0L, 0L, 0));
                            }
                        }
                        // The order comes from SortComparator(6), not from the order in the
                        // response.
                        conversationMessages = CollectionUtils.sortedWith(parsedMessages, new SortComparator(6));
                    }
                }
                conversationView.mainHandler.post(new TaskRunnable8(conversationView, privateConversation, conversationMessages, 23));
                return;
            case 13:
                // Code 13 moves focus to the last message row, if that row is currently laid out.
                MessageCenterView messageView = (MessageCenterView) first;
                List messageList = (List) second;
                RecyclerView messageRecycler = messageView.recyclerView;
                if (messageRecycler == null) {
                    // An unset recycler view ends this branch by throwing.
                    UtilsKt.throwUninitialized("recyclerView");
                    throw null;
                }
                RecyclerView.LayoutManager layoutManager = messageRecycler.getLayoutManager();
                // findViewByPosition returns null when the last item has no attached view, and
                // then focus stays where it is.
                View lastView = layoutManager != null ? layoutManager.findViewByPosition(UtilsKt.lastIndexOf(messageList)) : null;
                if (lastView != null && lastView.requestFocus()) {
                    // Once the row has focus, the container stops being focusable, so focus does
                    // not return to it.
                    messageView.setFocusable(false);
                    messageView.setFocusableInTouchMode(false);
                    return;
                }
                return;
            case 14:
                // Code 14 loads offline danmaku from danmaku.xml in the entry's cache directory
                // and hands them to the UI thread.
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) first;
                DownloadEntry downloadEntry = (DownloadEntry) second;
                WeakReference offlineActive = NativePlayerActivity.instanceRef;
                List danmakus = EmptyList.INSTANCE;
                String entryId = downloadEntry.id;
                File danmakuFile = new File(OfflineCache.entryDir(nativePlayerActivity, entryId), "danmaku.xml");
                // A missing file or a read or parse failure leaves the list empty; a failure is
                // logged with the entry id.
                if (danmakuFile.exists()) {
                    try {
                        String readText = FileHelper.readText(danmakuFile, java.nio.charset.StandardCharsets.UTF_8);
                        BilibiliApi danmakuApi = BilibiliApi.Companion;
                        danmakus = danmakuApi.parseDanmakuXml(readText);
                    } catch (Exception e) {
                        Log.w("OfflineDanmaku", "danmaku load failed for ".concat(entryId), e);
                    }
                }
                // Conversion with toDanmakuList runs on this thread, and both the raw and the
                // converted lists go to TaskRunnable8 code 27; an empty list posts nothing.
                if (!danmakus.isEmpty()) {
                    List danmakuList = nativePlayerActivity.toDanmakuList(danmakus);
                    nativePlayerActivity.runOnUiThread(new TaskRunnable8(nativePlayerActivity, danmakus, danmakuList, 27));
                    return;
                }
                return;
            case 15:
                // Code 15 runs three blocking status checks, like, coin count and favorite, one
                // after another, then posts all three results together in one
                // DeferredActivityUpdate.
                Long videoId = (Long) first;
                NativePlayerActivity statusActivity = (NativePlayerActivity) second;
                WeakReference statusActive = NativePlayerActivity.instanceRef;
                BilibiliApi statusApi = BilibiliApi.Companion;
                boolean liked = statusApi.checkLikeStatus(videoId);
                int coinCount = statusApi.checkCoinStatus(videoId);
                boolean favorited = statusApi.checkFavoriteStatus(videoId);
                statusActivity.mainHandler.post(new DeferredActivityUpdate(statusActivity, liked, coinCount, favorited, 0));
                return;
            case 16:
                // Code 16 focuses the first view, or the TextView when the first is null; the
                // second argument must then be non-null.
                View focusView = (View) first;
                View fallbackView = (TextView) second;
                WeakReference focusActive = NativePlayerActivity.instanceRef;
                if (focusView != null) {
                    fallbackView = focusView;
                }
                fallbackView.requestFocus();
                return;
            case 17:
                // Code 17 installs the curve data. For example, 100 points give pbpValue 100 and
                // 100 watchedFlags, all false, with pbpIndex reset to -1.
                NativePlayerActivity curveActivity = (NativePlayerActivity) first;
                int[] curveData = (int[]) second;
                curveActivity.pbpLoaded = true;
                curveActivity.pbpValue = curveData.length;
                curveActivity.watchedFlags = new boolean[curveData.length];
                curveActivity.pbpIndex = -1;
                PbpCurveView primaryCurve = curveActivity.curveViewPrimary;
                if (primaryCurve != null) {
                    // Each curve view gets the same array and is skipped when absent; layout and
                    // timeline are refreshed afterwards in both cases.
                    primaryCurve.setData(curveData);
                }
                PbpCurveView secondaryCurve = curveActivity.curveViewSecondary;
                if (secondaryCurve != null) {
                    secondaryCurve.setData(curveData);
                }
                curveActivity.refreshCurveLayout();
                curveActivity.refreshTimeline();
                return;
            case 18:
                NativePlayerActivity resultActivity = (NativePlayerActivity) first;
                // A new command danmaku list resets nextCommandIndex to 0, so scanning starts
                // again from its first entry.
                resultActivity.commandDanmaku = (List) second;
                resultActivity.nextCommandIndex = 0;
                return;
            case 19:
                NativePlayerActivity interactionActivity = (NativePlayerActivity) first;
                // Code 19 forwards the interaction type to the activity's handleInteraction.
                InteractionType interactionType = (InteractionType) second;
                WeakReference interactionActive = NativePlayerActivity.instanceRef;
                interactionActivity.handleInteraction(interactionType);
                return;
            case 20:
                // Code 20 serves one request from the page for sending danmaku from another
                // device. GET returns the page, POST takes a message, and anything else gets a
                // 404.
                Socket remoteSocket = (Socket) first;
                NativePlayerActivity remotePlayer = (NativePlayerActivity) second;
                WeakReference remoteActive = NativePlayerActivity.instanceRef;
                try {
                    // A 10 second timeout turns a stalled client into an exception, and the catch
                    // below closes the socket.
                    remoteSocket.setSoTimeout(10000);
                    BufferedReader requestReader = new BufferedReader(new InputStreamReader(remoteSocket.getInputStream()));
                    String requestLine = requestReader.readLine();
                    if (requestLine != null) {
                        List requestTokens = StringUtils2.split(requestLine, new String[]{" "}, 6);
                        String requestMethod = (String) CollectionUtils.getOrNull(0, requestTokens);
                        if (requestMethod == null) {
                            requestMethod = "";
                        }
                        String requestPath = (String) CollectionUtils.getOrNull(1, requestTokens);
                        if (requestPath == null) {
                            requestPath = "";
                        }
                        // Only a request carrying the player's token (?t=, from the QR code's address) is served; others get the 404.
                        int query = requestPath.indexOf('?');
                        // For example, with token "abc", "/danmaku/send?x=1&t=abc" becomes
                        // "/danmaku/send". Without a matching field the path becomes "", which
                        // fails both checks below.
                        requestPath = query >= 0 && java.util.Arrays.asList(requestPath.substring(query + 1).split("&")).contains("t=" + remotePlayer.danmakuQrToken) ? requestPath.substring(0, query) : "";
                        int bodyLength = 0;
                        while (true) {
                            String remoteHeader = requestReader.readLine();
                            // A null line, meaning the stream ended, also ends header reading.
                            if (remoteHeader == null || remoteHeader.length() == 0) {
                                break;
                            }
                            if (StringUtils3.startsWith(remoteHeader, "Content-Length:", true)) {
                                Integer remoteLength = NumberParser.parseIntOrNull(StringUtils2.trim(StringUtils2.substringAfter(remoteHeader, ":", remoteHeader)).toString());
                                // An unparsable length resets the expected body size
                                if (remoteLength == null) {
                                    bodyLength = 0;
                                } else {
                                    bodyLength = remoteLength.intValue();
                                }
                            }
                        }
                        // The PrintWriter sends the status and headers; the HTML bytes are written
                        // on the raw stream after it has been flushed, so the two do not
                        // interleave.
                        PrintWriter responseWriter = new PrintWriter(remoteSocket.getOutputStream(), true);
                        // Any path starting with /danmaku is accepted, not only the exact path.
                        if (requestMethod.equals("GET") && StringUtils3.startsWith(requestPath, "/danmaku", false)) {
                            // The page's two buttons POST "message=" plus the URL-encoded text to
                            // /danmaku or /danmaku/send, and add location.search so the token
                            // query travels with the POST.
                            String danmakuPage = "<!DOCTYPE html>\n<html><head>\n<meta charset=\"utf-8\">\n<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n<title>发送弹幕</title>\n<style>\nbody{font-family:sans-serif;background:#1a1a1a;color:#fff;margin:0;padding:20px;display:flex;flex-direction:column;align-items:center;justify-content:center;min-height:90vh}\ntextarea{width:90%;max-width:400px;height:60px;font-size:16px;padding:12px;border-radius:8px;border:2px solid #666;background:#333;color:#fff;resize:vertical}\ntextarea:focus{border-color:#81C784;outline:none}\nbutton{margin-top:16px;padding:12px 40px;font-size:18px;border:none;border-radius:8px;background:#81C784;color:#000;font-weight:bold;cursor:pointer}\nbutton:active{opacity:0.8}\n#status{margin-top:12px;color:#81C784}\n</style>\n</head><body>\n<h2>发送弹幕</h2>\n<textarea id=\"msg\" autofocus placeholder=\"输入弹幕内容…\"></textarea>\n<div style=\"display:flex;gap:12px;margin-top:16px\">\n<button onclick=\"toTV()\">投送到TV</button>\n<button onclick=\"send()\" style=\"background:#FF7043\">直接发送</button>\n</div>\n<div id=\"status\"></div>\n<script>\nfunction toTV(){\nvar m=document.getElementById('msg').value.trim();\nif(!m){document.getElementById('status').textContent='请输入内容';return}\ndocument.getElementById('status').textContent='投送中…';\nvar x=new XMLHttpRequest();\nx.open('POST','/danmaku'+location.search,true);\nx.setRequestHeader('Content-Type','application/x-www-form-urlencoded');\nx.onload=function(){document.getElementById('status').textContent='已投送到TV输入框';document.getElementById('msg').value='';document.getElementById('msg').focus()};\nx.send('message='+encodeURIComponent(m))\n}\nfunction send(){\nvar m=document.getElementById('msg').value.trim();\nif(!m){document.getElementById('status').textContent='请输入内容';return}\ndocument.getElementById('status').textContent='发送中…';\nvar x=new XMLHttpRequest();\nx.open('POST','/danmaku/send'+location.search,true);\nx.setRequestHeader('Content-Type','application/x-www-form-urlencoded');\nx.onload=function(){document.getElementById('status').textContent='弹幕已发送';document.getElementById('msg').value='';document.getElementById('msg').focus()};\nx.send('message='+encodeURIComponent(m))\n}\n</script>\n</body></html>";
                            byte[] pageBytes = danmakuPage.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                            // Content-Length uses the UTF-8 byte count, since the page text
                            // contains non-ASCII characters whose byte count differs from the
                            // string length.
                            responseWriter.print("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + pageBytes.length + "\r\nConnection: close\r\n\r\n");
                            responseWriter.flush();
                            remoteSocket.getOutputStream().write(pageBytes);
                            remoteSocket.getOutputStream().flush();
                        } else if (requestMethod.equals("POST") && StringUtils3.startsWith(requestPath, "/danmaku", false)) {
                            String formBody;
                            if (bodyLength > 0) {
                                StringBuilder bodyBuilder = new StringBuilder();
                                // Content-Length counts bytes but characters are read here. The
                                // page URL-encodes the message, so its body is ASCII and the two
                                // counts match.
                                char[] bodyChunk = new char[Math.min(bodyLength, 8192)];
                                int remainingChars = bodyLength;
                                while (remainingChars > 0) {
                                    int readChars = requestReader.read(bodyChunk, 0, Math.min(bodyChunk.length, remainingChars));
                                    if (readChars <= 0) {
                                        break;
                                    }
                                    bodyBuilder.append(bodyChunk, 0, readChars);
                                    remainingChars -= readChars;
                                }
                                formBody = bodyBuilder.toString();
                            } else {
                                formBody = "";
                            }
                            Object messageField = null;
                            // Only the first field starting with "message=" is used; any other
                            // fields are ignored.
                            Iterator formFields = StringUtils2.split(formBody, new String[]{"&"}, 6).iterator();
                            while (formFields.hasNext()) {
                                Object formField = formFields.next();
                                if (StringUtils3.startsWith((String) formField, "message=", false)) {
                                    messageField = formField;
                                    break;
                                }
                            }
                            String messageText = (String) messageField;
                            String message = "";
                            if (messageText != null) {
                                // The value after "message=" is URL-decoded, so
                                // "message=hi%20there+now" gives "hi there now".
                                String decoded = URLDecoder.decode(StringUtils2.substringAfter(messageText, "message=", messageText), "UTF-8");
                                if (decoded != null) {
                                    message = decoded;
                                }
                            }
                            // Only the exact path /danmaku/send sets sendDirectly; a POST to
                            // /danmaku or any other /danmaku path passes false.
                            boolean sendDirectly = requestPath.equals("/danmaku/send");
                            if (message.length() > 0) {
                                // A non-empty message goes to the main thread as UiTask code 15,
                                // along with the sendDirectly flag; an empty one posts nothing.
                                remotePlayer.mainHandler.post(new UiTask(remotePlayer, message, sendDirectly, 15));
                            }
                            String reply = message.length() > 0 ? "OK" : "Empty";
                            // Both replies are ASCII, "OK" with 2 bytes and "Empty" with 5, so the
                            // string length is also the byte count.
                            responseWriter.print("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + reply.length() + "\r\nConnection: close\r\n\r\n" + reply);
                            responseWriter.flush();
                        } else {
                            responseWriter.print("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
                            responseWriter.flush();
                        }
                        remoteSocket.close();
                        return;
                    }
                    // When the request line is null the socket closes with no response.
                    remoteSocket.close();
                } catch (Exception e) {
                    try {
                        // Any exception while handling the request closes the socket without
                        // sending a reply.
                        remoteSocket.close();
                    } catch (Exception ignored) {
                    }
                }
                return;
            case 21:
                // Code 21 refreshes the cloud block rules on this thread; only a true result
                // schedules PlayerTask3 code 11 on the UI thread.
                DanmakuBlockPlugin danmakuBlockPlugin = (DanmakuBlockPlugin) first;
                NativePlayerActivity pluginActivity = (NativePlayerActivity) second;
                WeakReference pluginActive = NativePlayerActivity.instanceRef;
                if (danmakuBlockPlugin.refreshCloudRules(false)) {
                    pluginActivity.runOnUiThread(new PlayerTask3(pluginActivity, 11));
                    return;
                }
                return;
            case 22:
                NativePlayerActivity layoutActivity = (NativePlayerActivity) first;
                View measuredView = (View) second;
                WeakReference layoutActive = NativePlayerActivity.instanceRef;
                // Code 22 stores the view's measured height; before layout getHeight() returns 0,
                // so this must run after layout.
                layoutActivity.videoHeight = measuredView.getHeight();
                return;
            case 23:
                ConnectivityMonitor2 connectivityMonitor2 = (ConnectivityMonitor2) first;
                ((StateListener) second).onStateChanged(connectivityMonitor2.getSourceCount());
                return;
            case 24:
                ValueTransform valueTransform = (ValueTransform) first;
                // Code 24 passes the builder's text at the time this runs, not at the time the
                // task was created.
                String builtText = ((StringBuilder) second).toString();
                valueTransform.invoke(builtText);
                return;
            case 25:
                ((AudioBridge) first).send((String) second);
                return;
            case 26:
                // Code 26 is the PCM accept loop. Unlike branch 3, any accept failure ends the
                // loop, and it is logged only if the server is still running, so a close during
                // shutdown stays silent.
                WavStreamServer pcmServer = (WavStreamServer) first;
                ServerSocket pcmServerSocket = (ServerSocket) second;
                try {
                    while (pcmServer.running) {
                        Socket pcmClient;
                        try {
                            pcmClient = pcmServerSocket.accept();
                        } catch (Exception e) {
                            if (pcmServer.running) {
                                Log.w("PcmStreamServer", "accept error", e);
                            }
                            return;
                        }
                        // Each client gets its own thread running code 27, with the socket first
                        // and the server second.
                        new Thread(new WorkerTask(pcmClient, pcmServer, 27), "PcmStreamClient").start();
                    }
                } catch (Exception e) {
                    Log.w("PcmStreamServer", "server loop error", e);
                }
                return;
            case 27:
                servePcmClient();
                return;
            case 28:
                // Code 28 scrolls the detail page so the list's top edge sits at the top of the
                // content scroll view, but only when the list is inside that scroll view.
                RecyclerView detailList = (RecyclerView) first;
                PgcDetailActivity pgcDetailActivity = (PgcDetailActivity) second;
                ScrollView configHolder = pgcDetailActivity.contentScroll;
                if (configHolder == null) {
                    UtilsKt.throwUninitialized("contentScroll");
                    throw null;
                }
                if (BiliUtil.isDescendantOf(detailList, configHolder)) {
                    Rect rect = new Rect();
                    detailList.getDrawingRect(rect);
                    ViewGroup viewGroup = pgcDetailActivity.contentScroll;
                    if (viewGroup == null) {
                        UtilsKt.throwUninitialized("contentScroll");
                        throw null;
                    }
                    // The list's drawing rect is moved into the scroll view's content coordinates,
                    // so rect.top is the list's offset from the top of the content.
                    viewGroup.offsetDescendantRectToMyCoords(detailList, rect);
                    ScrollView scroller = pgcDetailActivity.contentScroll;
                    if (scroller == null) {
                        UtilsKt.throwUninitialized("contentScroll");
                        throw null;
                    }
                    // scrollBy with these deltas lands at x 0 and y rect.top. For example, with
                    // scrollY 300 and rect.top 800 it scrolls by 500 to 800.
                    scroller.scrollBy(0 - scroller.getScrollX(), rect.top - scroller.getScrollY());
                    return;
                }
                return;
            default:
                // The default branch, used for any code outside 0 to 28, scrolls the PGC timeline
                // so the given row is vertically centered.
                View current = (LinearLayout) first;
                PgcHomeView pgcHomeView = (PgcHomeView) second;
                int offsetTop = 0;
                // Sums the offsets up to the scroll view to center the row in it
                while (current != null && !current.equals(pgcHomeView.timelineScroll)) {
                    offsetTop += current.getTop();
                    ViewParent parent = current.getParent();
                    // Reaching the view root, whose parent is not a View, ends the walk, so a row
                    // outside the timeline sums its offsets up to the root.
                    if (!(parent instanceof View)) {
                        parent = null;
                    }
                    current = (View) parent;
                }
                ScrollView scrollView = pgcHomeView.timelineScroll;
                // The target is the row's offset minus half the visible height, clamped at 0. A
                // row at 900 in a 600-pixel-high scroll view gives 600; a row at 200 gives 0.
                int height = offsetTop - (scrollView.getHeight() / 2);
                if (height < 0) {
                    height = 0;
                }
                ScrollView timeline = pgcHomeView.timelineScroll;
                timeline.scrollTo(0, height);
                return;
        }
    }
}
