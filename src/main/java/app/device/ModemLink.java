package app.device;

import java.util.Queue;

import commands.CommandFrame;

/**
 * Sends single frames with a priority or queues of frames, and exposes connection state updates.
 */
public interface ModemLink {
    i4.i_2<Packet> sendFrame(Packet packet, CommandFrame commandFrame, int priority);

    i4.i_2<Packet> sendFrames(Queue<Packet> packets, CommandFrame commandFrame);

    d5.a_2 getWriter();

    i4.i_2<ConnectionState> observeState();

    i4.i_2<ConnectionState> observeConnectionStatus();
}
