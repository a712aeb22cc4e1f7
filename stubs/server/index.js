// The app's backend on this machine: parse-server on PostgreSQL with the app's cloud functions.
// Every setting comes from an environment variable, with a default for this machine.
const express = require('express');
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const realtime = require('./realtime');

// The app's queries filter on these fields with "not equal"; PostgreSQL matches rows that lack
// them only once the columns exist, so they are added when missing.
const columns = {
  FeedPost: { hidden: 'Boolean', main: 'Boolean', mainProfilePhoto: 'Boolean' },
  Photo: { hidden: 'Boolean' },
  Comment: { hidden: 'Boolean' },
  WallPost: { hidden: 'Boolean' },
  Wallpaper: { hidden: 'Boolean', featured: 'Boolean' },
  WallpaperCategory: { hidden: 'Boolean' },
  Chat: { favoriteFor: 'Object', hiddenFor: 'Array' },
  Message: { hiddenFor: 'Array', readBy: 'Array' },
  Notification: { seen: 'Boolean' },
};

async function addColumns() {
  for (const [className, fields] of Object.entries(columns)) {
    const schema = new Parse.Schema(className);
    const existing = await schema.get().catch(() => null);
    const missing = Object.keys(fields).filter((field) => !existing || !existing.fields[field]);
    missing.forEach((field) => schema.addField(field, fields[field]));
    if (missing.length > 0) await (existing ? schema.update() : schema.save());
  }
}
const port = parseInt(process.env.PORT || '1337', 10);
const serverURL = process.env.SERVER_URL || `http://127.0.0.1:${port}/parse`;
const appId = process.env.APP_ID || 'imagenscomfrases';
const clientKey = process.env.CLIENT_KEY || 'imagenscomfrases-client';

async function main() {
  const server = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/parse',
    appId,
    clientKey,
    masterKey: process.env.MASTER_KEY || 'imagenscomfrases-master',
    serverURL,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    filesAdapter: new FSFilesAdapter({ filesSubDirectory: '' }),
    allowClientClassCreation: true,
    // Profiles are public in the app: feeds, chats and comments show other users.
    enforcePrivateUsers: false,
    // Cloud code reaches the server over HTTP: its in-process route matching fails here.
    directAccess: false,
    logLevel: process.env.LOG_LEVEL || 'error',
  });
  await server.start();

  const app = express();
  app.use('/parse', server.app);
  app.use('/ads', require('./ads'));
  app.use('/realtime', realtime.router(serverURL, appId, clientKey));
  const httpServer = app.listen(port, '127.0.0.1', () => addColumns().then(() => console.log(`backend listening on ${serverURL}`)));
  realtime.attach(httpServer);
}

main().catch((error) => {
  console.error(error);
  process.exit(1);
});
