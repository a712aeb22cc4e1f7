// Stand-in for the ads SDK's ad server (com.renriza.customads), which can't be had here: it
// answers the SDK's requests with the ads of ads.json, in the form that the SDK's request
// objects read, and keeps what the SDK posts (events, errors, referrers) for GET /ads/recorded.
const express = require('express');
const path = require('path');
const ads = require('./ads.json');

const router = express.Router();
const recorded = { event: [], error: [], referrer: [] };
let next = 0;

// The SDK sends gzip-compressed forms; the parser inflates them.
router.use(express.urlencoded({ extended: false, inflate: true }));

function rotate(list) {
  next += 1;
  return list[next % list.length];
}

router.post('/banner', (req, res) => res.json(rotate(ads.banners)));
router.post('/interstitial', (req, res) => res.json(rotate(ads.interstitials)));
router.post('/offerwall', (req, res) => res.json(ads.interstitials));
router.post('/daily', (req, res) => res.json(ads.appOfTheDay));

for (const kind of Object.keys(recorded)) {
  router.post(`/${kind}`, (req, res) => {
    recorded[kind].push(req.body);
    res.json({ status: 'ok' });
  });
}

// The ads' logo and preview images.
router.use('/image', express.static(path.join(__dirname, 'images')));
router.get('/recorded', (req, res) => res.json(recorded));
router.get('/privacy', (req, res) => res.type('text').send('Privacy policy of the ads.'));

module.exports = router;
