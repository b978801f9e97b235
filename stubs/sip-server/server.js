// Stand-in for the hotline's SIP server: a SIP-over-WebSocket registrar and proxy (no auth) that routes
// requests between connected users by their registered numbers, and hands MESSAGEs for the "chat" and
// "roster" services to ./chat-service. Usage: node server.js [port] [host]  (or env PORT, HOST).
const {WebSocketServer} = require('ws');
const crypto = require('crypto');

let chat = null;
try { chat = require('./chat-service'); } catch (e) { if (e.code !== 'MODULE_NOT_FOUND') throw e; }

const PORT = +(process.env.PORT || process.argv[2] || 18000);
const HOST = process.env.HOST || process.argv[3];
const HOSTS = HOST === '0.0.0.0' || HOST === '::' ? [HOST] : [...new Set(['127.0.0.1', HOST])].filter(h => h && h !== 'localhost');
const COMPACT = {v: 'via', f: 'from', t: 'to', i: 'call-id', m: 'contact', l: 'content-length', c: 'content-type'};
const regs = new Map();     // number -> {ws, contact, until}
const contacts = new Map(); // user part of a Contact URI -> ws that sent it
const txns = new Map();     // "branch method" of a forwarded request -> ws of its sender
const rand = () => crypto.randomBytes(6).toString('hex');

function parse(text) {
  const i = text.indexOf('\r\n\r\n');
  const lines = text.slice(0, i < 0 ? text.length : i).split('\r\n');
  const first = lines.shift();
  const headers = lines.filter(Boolean).map(l => {
    const c = l.indexOf(':'), n = l.slice(0, c).trim().toLowerCase();
    return [COMPACT[n] || n, l.slice(c + 1).trim()];
  });
  const req = !first.startsWith('SIP/2.0');
  const [a, b] = first.split(' ');
  return {text, headers, body: i < 0 ? '' : text.slice(i + 4), req, method: req ? a : null, ruri: req ? b : null, status: req ? 0 : +b};
}

const get = (m, n) => (m.headers.find(h => h[0] === n) || [])[1] || '';
const userOf = uri => ((uri || '').match(/sips?:([^@;>]+)@/) || [])[1];
const hostOf = uri => ((uri || '').match(/@([^;>:]+)/) || [])[1] || 'localhost';
const branchOf = m => (get(m, 'via').match(/;branch=([^;,\s]+)/i) || [])[1];
const cseqMethod = m => get(m, 'cseq').split(/\s+/)[1];

function lookup(user) {
  const r = regs.get(user);
  if (r && r.until > Date.now() && r.ws.readyState === 1) return r.ws;
  const ws = contacts.get(user);
  return ws && ws.readyState === 1 ? ws : null;
}

function send(ws, text) {
  if (ws && ws.readyState === 1) ws.send(text);
}

function reply(ws, m, status, reason, extra = []) {
  const to = get(m, 'to');
  send(ws, [`SIP/2.0 ${status} ${reason}`, ...m.headers.filter(h => h[0] === 'via').map(h => 'Via: ' + h[1]),
    'From: ' + get(m, 'from'), 'To: ' + to + (status > 100 && !/;tag=/i.test(to) ? ';tag=' + rand() : ''),
    'Call-ID: ' + get(m, 'call-id'), 'CSeq: ' + get(m, 'cseq'), ...extra, 'Content-Length: 0', '', ''].join('\r\n'));
}

function register(ws, m) {
  const user = userOf(get(m, 'to')), contact = get(m, 'contact');
  if (contact === '*' || !contact) {
    if (contact === '*') regs.delete(user);
    return reply(ws, m, 200, 'OK');
  }
  const p = contact.match(/;expires=(\d+)/i), h = get(m, 'expires');
  const expires = p ? +p[1] : h ? +h : 3600;
  const uri = (contact.match(/<([^>]*)>/) || [, contact.split(';')[0]])[1];
  if (expires === 0) regs.delete(user);
  else regs.set(user, {ws, contact: uri, until: Date.now() + expires * 1000});
  log(`REGISTER ${user} expires=${expires}`);
  reply(ws, m, 200, 'OK', expires ? [`Contact: <${uri}>;expires=${expires}`, 'Expires: ' + expires] : []);
}

async function toService(ws, m) {
  const kind = userOf(m.ruri), domain = hostOf(m.ruri), from = userOf(get(m, 'from'));
  if (!chat) return reply(ws, m, 503, 'Service Unavailable');
  reply(ws, m, 200, 'OK');
  const docs = (await chat.handle(from, m.body)) || [];
  for (const d of docs) {
    const to = String(d.to).replace(/^sips?:/, '').split('@')[0], body = Buffer.from(d.xml, 'utf8');
    log(`MESSAGE ${kind} -> ${to}${lookup(to) ? '' : ' (not connected)'}`);
    send(lookup(to), [`MESSAGE sip:${to}@${domain} SIP/2.0`, `Via: SIP/2.0/WS ${domain};branch=z9hG4bK${rand()}`,
      'Max-Forwards: 70', `From: <sip:${kind}@${domain}>;tag=${rand()}`, `To: <sip:${to}@${domain}>`,
      `Call-ID: ${rand()}`, 'CSeq: 1 MESSAGE', 'Content-Type: application/xml', 'Content-Length: ' + body.length,
      '', d.xml].join('\r\n'));
  }
}

function onMessage(ws, text) {
  if (!text.trim()) return send(ws, '\r\n');  // CRLF keep-alive
  const m = parse(text);
  const c = userOf(get(m, 'contact'));
  if (c) contacts.set(c, ws);
  if (!m.req) {
    const key = branchOf(m) + ' ' + cseqMethod(m), to = txns.get(key);
    if (m.status === 100 || !to) return;
    log(`${m.status} ${cseqMethod(m)}`);
    send(to, text);
    if (m.status >= 200) txns.delete(key);
    return;
  }
  if (m.method === 'REGISTER') return register(ws, m);
  const user = userOf(m.ruri);
  if (m.method === 'MESSAGE' && (user === 'chat' || user === 'roster')) return toService(ws, m).catch(e => log(e.stack));
  const target = lookup(user);
  log(`${m.method} ${userOf(get(m, 'from'))} -> ${user}${target ? '' : ' (not found)'}`);
  if (m.method === 'ACK') return send(target, text);
  if (!target) return reply(ws, m, 404, 'Not Found');
  if (m.method === 'INVITE') reply(ws, m, 100, 'Trying');
  txns.set(branchOf(m) + ' ' + m.method, ws);
  send(target, text);
}

function log(s) { console.log(new Date().toISOString().slice(11, 23) + ' ' + s); }

for (const host of HOSTS) {
  const wss = new WebSocketServer({host, port: PORT});
  wss.on('listening', () => log(`SIP over WebSocket on ws://${host}:${PORT}`));
  wss.on('connection', ws => {
    ws.on('message', data => onMessage(ws, data.toString()));
    ws.on('close', () => {
      for (const [k, r] of regs) if (r.ws === ws) regs.delete(k);
      for (const [k, w] of contacts) if (w === ws) contacts.delete(k);
      for (const [k, w] of txns) if (w === ws) txns.delete(k);
    });
  });
}
