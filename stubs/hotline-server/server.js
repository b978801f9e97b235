// Stand-in for the hotline's HTTP server (notice pages, location upload, chat and call-message
// file upload/download) and for the app store page read by MarketVersionChecker.
// Usage: node server.js [port]   (env PORT, HOST; STORE_VERSION="<package>=<version>")
const http = require('http'), fs = require('fs'), os = require('os'), path = require('path');

const dir = fs.mkdtempSync(path.join(os.tmpdir(), 'hotline-'));
const notices = [], locations = {}, types = {}, store = {};
let seq = 0;
if (process.env.STORE_VERSION) {
  const [id, version] = process.env.STORE_VERSION.split('=');
  store[id] = { version, updated: new Date().toISOString(), checks: 0 };
}

const esc = s => String(s ?? '').replace(/[&<>"]/g, c => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;' })[c]);
const send = (res, code, body, type = 'text/html; charset=utf-8') => {
  res.writeHead(code, { 'Content-Type': type });
  res.end(body);
};
const json = (res, code, obj) => send(res, code, JSON.stringify(obj), 'application/json; charset=utf-8');

// Multipart body -> first part named `name`: {filename, type, data}
function filePart(buf, ctype, name) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/.exec(ctype || '');
  if (!m) return null;
  const sep = Buffer.from('--' + (m[1] || m[2]));
  for (let i = buf.indexOf(sep); i >= 0;) {
    const next = buf.indexOf(sep, i + sep.length);
    if (next < 0) break;
    const part = buf.subarray(i + sep.length + 2, next - 2);
    const h = part.indexOf('\r\n\r\n');
    const head = part.subarray(0, h).toString();
    const disp = /content-disposition:[^\r\n]*?;\s*name="([^"]*)"(?:;\s*filename="([^"]*)")?/i.exec(head);
    if (disp && disp[1] === name && disp[2] !== undefined) {
      const t = /content-type:\s*([^\r\n]+)/i.exec(head);
      return { filename: disp[2], type: t ? t[1] : 'application/octet-stream', data: part.subarray(h + 4) };
    }
    i = next;
  }
  return null;
}

function upload(req, res, body, area) {
  const f = filePart(body, req.headers['content-type'], 'fileId');
  if (!f || !f.filename) return json(res, 400, { response: 'fail', filename: '', filesize: '' });
  // Server name "<unique digits>_<sent name>": the Java splits at the first "_".
  const name = `${Date.now()}${++seq}_${path.basename(f.filename)}`;
  fs.writeFileSync(path.join(dir, area, name), f.data);
  types[area + '/' + name] = f.type;
  json(res, 200, { response: 'success', filename: name, filesize: String(f.data.length) });
}

function download(res, q, area) {
  // "thumbnail//<name>" asks for the preview; the file itself serves as its thumbnail.
  const name = path.basename((q.get('fileName') || '').replace(/^thumbnail\/\//, ''));
  const file = path.join(dir, area, name);
  if (!name || !fs.existsSync(file)) return send(res, 404, 'not found', 'text/plain');
  send(res, 200, fs.readFileSync(file), types[area + '/' + name]);
}

function noticePage(res, language, id) {
  const list = notices.filter(n => n.language === language && (id === undefined || n.id === id));
  if (id !== undefined && !list.length) return send(res, 404, 'notice not found', 'text/plain');
  const items = list.map(n => `<li id="${esc(n.id)}"><h3>${esc(n.title)}</h3><p>${esc(n.message)}</p></li>`).join('\n');
  send(res, 200, `<!DOCTYPE html><html lang="${esc(language)}"><head><meta charset="utf-8"><title>Notice</title></head>` +
    `<body><ul class="notices">\n${items}\n</ul></body></html>`);
}

// The checker selects ".htlgb" and reads element 7: rows are label + nested value spans
// (two .htlgb each), so the 4th row's inner span holds the version.
function storePage(res, id) {
  const s = store[id];
  if (!s) return send(res, 404, 'not found', 'text/plain');
  s.checks++;
  const rows = [['Updated', s.updated], ['Package', id], ['Checks', s.checks], ['Current Version', s.version]];
  send(res, 200, `<!DOCTYPE html><html><head><meta charset="utf-8"><title>${esc(id)}</title></head><body>` +
    rows.map(([k, v]) => `<div class="hAyfc"><div class="BgcNfc">${esc(k)}</div>` +
      `<span class="htlgb"><div class="IQ1z0d"><span class="htlgb">${esc(v)}</span></div></span></div>`).join('') +
    '</body></html>');
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    const body = Buffer.concat(chunks), u = new URL(req.url, 'http://x'), p = u.pathname, q = u.searchParams;
    let m;
    try {
      if (req.method === 'POST' && p === '/push/vk/notice') {
        const n = JSON.parse(body);
        if (!n.language || !n.id) return json(res, 400, { result: 'fail' });
        notices.push({ language: String(n.language), id: String(n.id), title: n.title, message: n.message });
        return json(res, 200, { result: 'ok' });
      }
      if (req.method === 'GET' && (m = /^\/push\/vk\/notice\/([^/]+)(?:\/([^/]+))?$/.exec(p)))
        return noticePage(res, decodeURIComponent(m[1]), m[2] && decodeURIComponent(m[2]));
      if (p === '/push/vk/location') {
        if (req.method === 'POST') {
          const f = new URLSearchParams(body.toString());
          const token = f.get('token_id'), lat = f.get('latitude'), lon = f.get('longitude');
          if (!token || !lat || !lon) return json(res, 400, { result: 'fail' });
          locations[token] = { token_id: token, latitude: lat, longitude: lon, time: new Date().toISOString() };
          return json(res, 200, { result: 'ok' });
        }
        const l = locations[q.get('token_id')];
        return l ? json(res, 200, l) : json(res, 404, { result: 'not found' });
      }
      if (req.method === 'POST' && p === '/JEDAI-Admin/chat/upload') return upload(req, res, body, 'chat');
      if (req.method === 'GET' && p === '/JEDAI-Admin/chat/download3') return download(res, q, 'chat');
      if (req.method === 'POST' && p === '/pyramid/interface/chat/upload') return upload(req, res, body, 'callmsg');
      if (req.method === 'GET' && p === '/pyramid/interface/chat/download3') return download(res, q, 'callmsg');
      if (req.method === 'POST' && p === '/store/version') {
        const v = JSON.parse(body);
        if (!v.id || !v.version) return json(res, 400, { result: 'fail' });
        store[v.id] = { version: String(v.version), updated: new Date().toISOString(), checks: 0 };
        return json(res, 200, { result: 'ok' });
      }
      if (req.method === 'GET' && p === '/store/apps/details') return storePage(res, q.get('id'));
      send(res, 404, 'not found', 'text/plain');
    } catch (e) {
      json(res, 400, { result: 'fail', error: e.message });
    }
  });
});

fs.mkdirSync(path.join(dir, 'chat'));
fs.mkdirSync(path.join(dir, 'callmsg'));
const port = +(process.env.PORT || process.argv[2] || 8080), host = process.env.HOST || '127.0.0.1';
server.listen(port, host, () => console.log(`hotline-server on http://${host}:${port}, files in ${dir}`));
