/*
 * Reads a stream in chunks until it ends and passes each non-empty chunk to
 * APResponseParser.parseResponseHexStr. Each chunk is copied into an array of exactly its length,
 * so stale bytes from the 1024-byte buffer never reach the parser. An exception from read ends the
 * loop; a parser exception is caught per chunk, so reading continues.
 */
package com.cyvolia.xnpa.services.interaction.ap.receive;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class APReceiveThread extends Thread {
    private InputStream mInputStream;
    private Context mApplicationContext;

    public APReceiveThread(Context applicationContext, InputStream inputStream) {
        mApplicationContext = applicationContext;
        mInputStream = inputStream;
    }

    @Override
    public void run() {
        int len = 0;
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                len = mInputStream.read(buffer);
                if (len < 0) {
                    // End of stream
                    break;
                }
                if (len > 0) {
                    byte[] bytes = new byte[len];
                    System.arraycopy(buffer, 0, bytes, 0, len);
                    doParse(bytes, len);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public void closeReceive() {
        try {
            if (mInputStream != null) {
                mInputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void doParse(byte[] receive, int len) {
        try {
            APResponseParser.parseResponseHexStr(mApplicationContext, receive, len);
        } catch (Exception e) {
            e.printStackTrace();
            String err = e.getMessage();
            try {
                // If the parser's error message is a number, it is used as a string resource id
                // and looked up; non-numeric messages and unknown ids are ignored.
                int resId = Integer.parseInt(err);
                mApplicationContext.getResources().getString(resId);
            } catch (Exception exception) {
            }
        }
    }
}
