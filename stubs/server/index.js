// The app's backend on this machine: parse-server on PostgreSQL with the app's cloud functions.
// Every setting comes from an environment variable, with a default for this machine.
const express = require('express');
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = parseInt(process.env.PORT || '1337', 10);
const serverURL = process.env.SERVER_URL || `http://127.0.0.1:${port}/parse`;

async function main() {
  const server = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/parse',
    appId: process.env.APP_ID || 'imagenscomfrases',
    clientKey: process.env.CLIENT_KEY || 'imagenscomfrases-client',
    masterKey: process.env.MASTER_KEY || 'imagenscomfrases-master',
    serverURL,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    filesAdapter: new FSFilesAdapter({ filesSubDirectory: '' }),
    allowClientClassCreation: true,
    // Cloud code reaches the server over HTTP: its in-process route matching fails here.
    directAccess: false,
    logLevel: process.env.LOG_LEVEL || 'error',
  });
  await server.start();

  const app = express();
  app.use('/parse', server.app);
  app.use('/ads', require('./ads'));
  app.listen(port, '127.0.0.1', () => console.log(`backend listening on ${serverURL}`));
}

main().catch((error) => {
  console.error(error);
  process.exit(1);
});
