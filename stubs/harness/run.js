// Stand-in for the Android WebView host of the page: opens src/main/assets/www/index.html (with the built
// target/assets/www/jssip.js) in headless Chromium with fake media, one page per user, gives each page a
// NexusWeb bridge that prints every callback as "<user>: <json>" or "<user>: sip >> <first line>", and runs
// a script of lines:
//   NAME: JS            run JS in NAME's page, as ProcHandler's javascript: URLs do (opens the page first)
//   sleep MS            wait
//   wait NAME TYPE [STATUS] [MS]   wait until NAME reports that procCallEvent (fails after MS, default 15000)
// ${WS} in a line is replaced by env WS_URL (default ws://127.0.0.1:18000). Usage: node run.js SCRIPT
const fs = require('fs');
const http = require('http');
const path = require('path');
const {chromium} = require('playwright-core');

const ROOT = path.resolve(__dirname, '../..');
const FILES = [path.join(ROOT, 'src/main/assets/www'), path.join(ROOT, 'target/assets/www')];
const WS = process.env.WS_URL || 'ws://127.0.0.1:18000';
const pages = {}, events = {};

// Serves the page's files on 127.0.0.1, a secure context that may reach the loopback SIP server.
const server = http.createServer((req, res) => {
  const file = path.basename(new URL(req.url, 'http://x').pathname);
  const found = FILES.map(d => path.join(d, file)).find(f => fs.existsSync(f));
  res.writeHead(found ? 200 : 404, {'Content-Type': file.endsWith('.html') ? 'text/html' : 'text/javascript'});
  res.end(found ? fs.readFileSync(found) : '');
});

async function open(browser, name) {
  const page = await (await browser.newContext()).newPage();
  events[name] = [];
  await page.exposeBinding('nexusWeb', (src, kind, text) => {
    if (kind === 'call') {
      events[name].push(JSON.parse(text));
      console.log(`${name}: ${text}`);
    } else {
      console.log(`${name}: sip ${text.split('\r\n')[0]}`);
    }
  });
  await page.addInitScript(() => {
    window.NexusWeb = {procCallEvent: s => window.nexusWeb('call', s), procSIPEvent: s => window.nexusWeb('sip', s)};
  });
  page.on('pageerror', e => console.log(`${name}: page error ${e.message}`));
  await page.goto(`http://127.0.0.1:${server.address().port}/index.html`);
  return page;
}

async function wait(name, type, status, ms) {
  const end = Date.now() + ms;
  for (;;) {
    const list = events[name] || [];
    const i = list.findIndex(e => e.Type === type && (!status || e.Data.status === status));
    if (i >= 0) return list.splice(0, i + 1);
    if (Date.now() > end) throw new Error(`timeout: ${name} ${type} ${status || ''}`);
    await new Promise(r => setTimeout(r, 50));
  }
}

async function main() {
  const lines = fs.readFileSync(process.argv[2], 'utf8').split('\n').map(l => l.trim().replace(/\$\{WS\}/g, WS));
  await new Promise(r => server.listen(0, '127.0.0.1', r));
  const browser = await chromium.launch({executablePath: '/usr/bin/chromium', headless: true, args: [
    '--no-sandbox', '--disable-gpu', '--disable-quic', '--no-first-run', '--disable-background-networking',
    '--disable-component-update', '--disable-sync', '--use-fake-device-for-media-stream',
    '--use-fake-ui-for-media-stream', '--autoplay-policy=no-user-gesture-required']});
  try {
    for (const line of lines) {
      if (!line || line.startsWith('#')) continue;
      const w = line.split(/\s+/);
      const call = line.match(/^(\w+):\s*(.*)$/);
      if (call) {
        const [, name, js] = call;
        pages[name] = pages[name] || await open(browser, name);
        await pages[name].evaluate(`${js};undefined`);
      } else if (w[0] === 'sleep') {
        await new Promise(r => setTimeout(r, +w[1]));
      } else if (w[0] === 'wait') {
        const ms = /^\d+$/.test(w[w.length - 1]) ? +w.pop() : 15000;
        await wait(w[1], w[2], w[3], ms);
        console.log(`-- ok: ${w.slice(1).join(' ')}`);
      } else {
        throw new Error('bad line: ' + line);
      }
    }
    console.log('-- scenario passed');
  } finally {
    await browser.close();
    server.close();
  }
}

main().catch(e => { console.log('-- scenario failed: ' + e.message); process.exit(1); });
