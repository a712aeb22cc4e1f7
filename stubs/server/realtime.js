// Stand-in for the app's realtime channel (a server speaking the Pusher protocol to the app's
// pusher client), which can't be had here. The app signs in to /realtime/auth with its Parse
// session and gets a signature for its own presence channel only; the WebSocket server checks it
// on subscribe. The backend's cloud code sends each new chat message to the other members'
// channels as a "push" event, whose data is the same JSON that a Parse push carries.
const crypto = require('crypto');
const express = require('express');
const { WebSocketServer } = require('ws');

const key = process.env.REALTIME_KEY || 'imagenscomfrases-realtime';
const secret = process.env.REALTIME_SECRET || 'imagenscomfrases-realtime-secret';
const channels = new Map();

function sign(socketId, channel, channelData) {
  const signature = crypto.createHmac('sha256', secret).update(`${socketId}:${channel}:${channelData}`).digest('hex');
  return `${key}:${signature}`;
}

function send(socket, event, channel, data) {
  socket.send(JSON.stringify({ event, channel, data: JSON.stringify(data) }));
}

// Answers the pusher client's HttpAuthorizer: the session must belong to the channel's user.
function router(serverURL, appId, clientKey) {
  const auth = express.Router();
  auth.post('/auth', express.urlencoded({ extended: false }), async (req, res) => {
    const me = await fetch(`${serverURL}/users/me`, {
      headers: { 'X-Parse-Application-Id': appId, 'X-Parse-Client-Key': clientKey,
        'X-Parse-Session-Token': req.get('X-Parse-Session-Token') || '' },
    }).then((answer) => answer.json());
    if (!me.objectId || req.body.channel_name !== `presence-${me.objectId}`) return res.status(403).json({ error: 'forbidden' });
    const channelData = JSON.stringify({ user_id: me.objectId, user_info: { name: me.displayName || '' } });
    res.json({ auth: sign(req.body.socket_id, req.body.channel_name, channelData), channel_data: channelData });
  });
  auth.get('/channels', (req, res) => res.json([...channels.keys()].filter((channel) => channels.get(channel).size > 0)));
  return auth;
}

function attach(httpServer) {
  const wss = new WebSocketServer({ server: httpServer, path: `/app/${key}` });
  wss.on('connection', (socket) => {
    const socketId = `${crypto.randomInt(1e9)}.${crypto.randomInt(1e9)}`;
    const joined = new Set();
    socket.send(JSON.stringify({ event: 'pusher:connection_established',
      data: JSON.stringify({ socket_id: socketId, activity_timeout: 120 }) }));
    socket.on('message', (raw) => {
      const message = JSON.parse(raw);
      const data = typeof message.data === 'string' ? JSON.parse(message.data || '{}') : message.data || {};
      if (message.event === 'pusher:ping') {
        socket.send(JSON.stringify({ event: 'pusher:pong', data: '{}' }));
      } else if (message.event === 'pusher:subscribe') {
        if (data.auth !== sign(socketId, data.channel, data.channel_data)) {
          send(socket, 'pusher:subscription_error', data.channel, { type: 'AuthError', status: 403 });
          return;
        }
        const user = JSON.parse(data.channel_data);
        if (!channels.has(data.channel)) channels.set(data.channel, new Set());
        channels.get(data.channel).add(socket);
        joined.add(data.channel);
        send(socket, 'pusher_internal:subscription_succeeded', data.channel, { presence: {
          count: 1, ids: [user.user_id], hash: { [user.user_id]: user.user_info } } });
      } else if (message.event === 'pusher:unsubscribe') {
        if (channels.has(data.channel)) channels.get(data.channel).delete(socket);
        joined.delete(data.channel);
      }
    });
    socket.on('close', () => joined.forEach((channel) => channels.get(channel).delete(socket)));
  });
}

// Sends an event to every socket on the channel; nobody listening is no error.
function trigger(channel, event, data) {
  for (const socket of channels.get(channel) || []) send(socket, event, channel, data);
}

module.exports = { router, attach, trigger };
