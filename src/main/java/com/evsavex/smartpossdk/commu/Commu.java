package com.evsavex.smartpossdk.commu;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Host communication over TCP. dataCommu connects to the host of the CommuParams, sends the data
 * and receives one reply on a worker thread; the connection then stays open, and continueRecv
 * receives the next reply on it. Each transfer ends in one call of its CommuListener, on the main
 * looper of the context given to dataCommu.
 */
public class Commu {
    public static final int ERR_CONNECT = 1;
    public static final int ERR_SEND = 2;
    public static final int ERR_RECEIVE = 3;
    public static final int ERR_TIMEOUT = 4;

    private CommuParams commuParams;
    private DataProcessListener dataProcessListener;
    private Handler mainHandler;
    private CommuListener listener;
    private volatile Socket socket;

    public void setCommuParams(CommuParams commuParams) {
        this.commuParams = commuParams;
    }

    /**
     * With a DataProcessListener, reading goes on until it says the bytes make a whole reply;
     * without one, the reply is what one read brings.
     */
    public void setDataProcessListener(DataProcessListener dataProcessListener) {
        this.dataProcessListener = dataProcessListener;
    }

    /** Connects anew, closing any earlier connection, sends uploadData and receives one reply. */
    public synchronized void dataCommu(Context context, byte[] uploadData, CommuListener listener) {
        ForceStopThread();
        this.mainHandler = new Handler(context.getMainLooper());
        this.listener = listener;
        start(uploadData);
    }

    /** Receives the next reply on the connection that dataCommu opened. */
    public synchronized void continueRecv() {
        if (listener != null) {
            start(null);
        }
    }

    /** Closes the connection, which ends the worker of a transfer in progress with its failure call. */
    public synchronized void ForceStopThread() {
        Socket open = socket;
        socket = null;
        if (open != null) {
            try {
                open.close();
            } catch (IOException ignored) {
                // closed either way
            }
        }
    }

    private void start(final byte[] uploadData) {
        final CommuParams params = commuParams;
        final DataProcessListener dataProcess = dataProcessListener;
        final Handler handler = mainHandler;
        final CommuListener transferListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int stage = uploadData != null ? ERR_CONNECT : ERR_RECEIVE;
                try {
                    Socket connection = socket;
                    if (uploadData != null) {
                        connection = new Socket();
                        socket = connection;
                        connection.connect(new InetSocketAddress(params.host, params.port), params.timeout);
                        connection.setSoTimeout(params.timeout);
                        stage = ERR_SEND;
                        OutputStream out = connection.getOutputStream();
                        out.write(uploadData);
                        out.flush();
                        stage = ERR_RECEIVE;
                    }
                    if (connection == null) {
                        throw new IOException("no connection");
                    }
                    final byte[] reply = receive(connection.getInputStream(), dataProcess);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            transferListener.onReceive(reply);
                        }
                    });
                } catch (final IOException e) {
                    final int error = e instanceof SocketTimeoutException ? ERR_TIMEOUT : stage;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            transferListener.onError(error, e.getMessage());
                        }
                    });
                }
            }
        }, "Commu").start();
    }

    private static byte[] receive(InputStream in, DataProcessListener dataProcess) throws IOException {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        do {
            int count = in.read(buffer);
            if (count < 0) {
                throw new IOException("connection closed by the host");
            }
            received.write(buffer, 0, count);
        } while (dataProcess != null && !dataProcess.isComplete(received.toByteArray()));
        return received.toByteArray();
    }
}
