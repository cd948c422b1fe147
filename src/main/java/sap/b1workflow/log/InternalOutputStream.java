/*
 * Wraps another OutputStream, forwarding every call and adding each written byte count to
 * totalLen, which starts from the given initial length; flush retries a failing flush.
 */
package sap.b1workflow.log;

import java.io.IOException;
import java.io.OutputStream;

class InternalOutputStream extends OutputStream {
    OutputStream outStream;
    int totalLen;

    InternalOutputStream(OutputStream out, int initialLen) {
        outStream = out;
        totalLen = initialLen;
    }

    @Override
    public void close() throws IOException {
        outStream.close();
    }

    @Override
    public void flush() throws IOException {
        {
            // The post-decrement allows five flush attempts with a 50 ms pause after each of the
            // first four failures; the fifth IOException is rethrown. An interrupt during a pause
            // is ignored and the retry continues.
            int nMaxRetry = 5;

            while (nMaxRetry-- > 0) {
                try {
                    outStream.flush();
                    break;
                } catch (IOException ex) {
                    if (nMaxRetry <= 0)
                        throw ex;

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }
            }
        }
    }

    @Override
    public void write(byte[] buff) throws IOException {
        outStream.write(buff);
        totalLen += buff.length;
    }

    @Override
    public void write(byte[] buff, int off, int len) throws IOException {
        outStream.write(buff, off, len);
        totalLen += len;
    }

    @Override
    public void write(int b) throws IOException {
        outStream.write(b);
        totalLen++;
    }
}
