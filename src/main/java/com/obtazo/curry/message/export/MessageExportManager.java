/*
 * Writes one chat group's history into a zip holding a single HTML table. Messages come from the
 * archived table first, then the live table, each read in pages of EXPORT_BATCH_SIZE in ascending
 * order. Each message becomes one row of date, sender alias and the message's own backup HTML.
 * Sender aliases are cached in a map shared across all pages for the whole export. The zip is
 * written to a temp file, which is returned, or null on an I/O error.
 */
package com.obtazo.curry.message.export;

import android.content.Context;
import android.text.TextUtils;

import com.obtazo.curry.db.AccountDao;
import com.obtazo.curry.db.MessageDao;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.storage.CurryFileService;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Pref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class MessageExportManager {
    /**
     * Page size for both DAO queries; each page is written out before the next is fetched.
     */
    private static final int EXPORT_BATCH_SIZE = 500;
    private final Pref pref;
    private final MessageDao messageDao;
    private final AccountDao accountDao;
    private final CurryFileService curryFileService;

    public MessageExportManager(final Pref pref, final MessageDao messageDao, final AccountDao accountDao, final CurryFileService curryFileService) {
        this.pref = pref;
        this.messageDao = messageDao;
        this.accountDao = accountDao;
        this.curryFileService = curryFileService;
    }

    /**
     * create the header of backup html file
     */
    private String createHtmlHeader(final ChatGroup chatGroup) {
        // Only the group title is escaped here; the style rules define the even and odd row
        // stripes and the italic-font class that some messages' backup HTML uses.
        StringBuilder header = new StringBuilder()
                .append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">")
                .append("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">")
                .append("<head>")
                .append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">")
                .append("<STYLE type=\"text/css\">")
                .append(".italic-font {font-style:italic}")
                .append("table { border: solid 1px #CCC;  border-spacing: 1px;  border-collapse: separate; }")
                .append("th { padding: 5px;")
                .append("background-color: #C8C5C1;  ")
                .append("background: -webkit-gradient(linear, 0% 0%, 0% 100%, from(#DCDAD8), to(#C8C5C1));  ")
                .append("background: -webkit-linear-gradient(top, #DCDAD8, #C8C5C1);  ")
                .append("background: -moz-linear-gradient(top, #DCDAD8, #C8C5C1);    ")
                .append("background: -ms-linear-gradient(top, #DCDAD8, #C8C5C1);  ")
                .append("background: -o-linear-gradient(top, #DCDAD8, #C8C5C1); }")
                .append("tr.even {background-color: #d6d6d8;}")
                .append("tr.odd {background-color: #ebebeb;}")
                .append("td { padding: 5px;")
                .append("border-top: solid 1px #DCDAD8; }")
                .append("</STYLE>")
                .append("</head>")
                .append("<body>")
                .append("<h1>")
                .append(htmlText(chatGroup.getTitle()))
                .append("</h1>")
                .append("<table>")
                .append("<tr><th width=\"20%\">Date</th><th width=\"20%\">Sender</th><th width=\"60%\">Message</th></tr>");
        return header.toString();
    }

    /*
     * MUST not do this in Main Thread.
     */
    @Deprecated
    public File exportChatGroupMessage(Context context, ChatGroup chatGroup) {
        File backup = curryFileService.getTempFile("backup.zip");
        ZipOutputStream zos = null;
        int limit = EXPORT_BATCH_SIZE, offset = 0;
        int i = 0;
        List<DomainMessage> messages = null;
        final DateFormat formater = DateFormat.getDateTimeInstance();
        // Seeding the current user's uid with their nickname means their own messages never
        // trigger an account lookup.
        Map<String, String> aliasMap = new HashMap<>();
        aliasMap.put(pref.getUid(), pref.getNickname());
        try {
            zos = new ZipOutputStream(new FileOutputStream(backup));

            ZipEntry entry = new ZipEntry("backup.html");
            zos.putNextEntry(entry);

            IOUtils.write(createHtmlHeader(chatGroup), zos);

            // Offset advances by whole pages, e.g. i = 2 gives offset 1000; the loop ends on the
            // first empty page, so an empty table writes no rows.
            do {
                offset = i * limit;

                messages = messageDao.listArchivedByChatGroupAsc(chatGroup.getTopic(), limit, offset);

                if (messages.size() == 0) {
                    break;
                }
                writeMessages(context, formater, messages, zos, aliasMap, offset);
                i++;
            } while (true);

            // The page counter is reset so the live table is read from offset 0 after the archived
            // one is exhausted.
            i = 0;
            do {
                offset = i * limit;

                messages = messageDao.listByChatGroupAsc(chatGroup.getTopic(), limit, offset);

                if (messages.size() == 0) {
                    break;
                }
                writeMessages(context, formater, messages, zos, aliasMap, offset);
                i++;
            } while (true);
            // The closing tags go inside the same entry before it is closed, so the zip holds one
            // complete HTML file.
            IOUtils.write("</table></body></html>", zos);
            zos.closeEntry();
        } catch (IOException e) {
            Logger.getInstance().error("write chatgroup back failed", e);
            // On failure the partly written temp file is left in place and callers get null
            // instead of a File.
            return null;
        } finally {
            // Runs on both success and failure, so the zip stream is closed even after returning
            // null.
            IOUtils.closeQuietly(zos);
        }

        return backup;
    }

    /**
     * Appends one table row per message to the open zip entry, with the row class chosen from the
     * message's position in its table.
     */
    private void writeMessages(Context context, DateFormat formater, List<DomainMessage> messages, OutputStream zos, Map<String, String> aliasMap, int offset) throws IOException {
        for (int j = 0; j < messages.size(); j++) {
            StringBuilder builder = new StringBuilder();
            DomainMessage message = messages.get(j);
            String sender = message.getSenderId();
            String alias;
            // Each unknown sender costs one account lookup; a missing account is cached as "?" so
            // it is not looked up again.
            if (!aliasMap.containsKey(sender)) {
                Account account = accountDao.findById(sender);
                if (account == null) {
                    alias = "?";
                } else {
                    alias = account.getScreenName();
                }
                aliasMap.put(sender, alias);
            } else {
                alias = aliasMap.get(sender);
            }
            // Parity uses the absolute row index, e.g. offset 500 and j = 1 gives 501, an odd row,
            // so stripes continue across page boundaries.
            if ((offset + j) % 2 == 0) {
                builder.append("<tr class=\"even\">");
            } else {
                builder.append("<tr class=\"odd\">");
            }
            builder.append("<td>").append(formater.format(message.getCreateTime())).append("</td>");
            builder.append("<td>").append(htmlText(alias)).append("</td>");
            // Not escaped: the message supplies its own HTML, such as an italic span, and the
            // default for messages is an empty string.
            builder.append("<td>").append(message.getBackupMessage(context)).append("</td>");
            builder.append("</tr>");
            IOUtils.write(builder.toString(), zos);
        }
    }

    private static String htmlText(String text) {
        // Null text becomes an empty cell instead of the word null.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

}
