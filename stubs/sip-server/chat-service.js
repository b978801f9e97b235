// Stand-in for the UC chat server: answers the library's UC chat XML requests from in-memory rooms and messages.
'use strict';

const rooms = new Map(); // GroupUUID -> {id, title, members, noti: {user: '0'|'1'}, created, modified, ord, msgs}
let seq = 0;

const now = () => new Date().toISOString().slice(0, 19) + '+00:00';
const newId = p => p + (Date.now() / 1000 | 0).toString(16).padStart(8, '0') + (++seq).toString(16).padStart(8, '0');
const ENT = { lt: '<', gt: '>', amp: '&', quot: '"', apos: "'" };
const esc = s => String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;').replace(/'/g, '&#39;')
  .replace(/[\t\n\r]/g, c => `&#${c.charCodeAt(0)};`); // the library strips raw tabs/newlines before parsing
const unesc = s => s.replace(/&(#x[0-9a-f]+|#\d+|\w+);/gi, (m, e) =>
  e[0] === '#' ? String.fromCodePoint(e[1] === 'x' || e[1] === 'X' ? parseInt(e.slice(2), 16) : +e.slice(1)) : ENT[e] ?? m);

// Reader for the simple request documents: inner XML of every / the first <tag>, text value, header attribute.
const all = (x, t) => [...x.matchAll(new RegExp(`<${t}(?:\\s[^>]*)?>([\\s\\S]*?)</${t}>`, 'g'))].map(m => m[1]);
const get = (x, t) => all(x, t)[0] || '';
const val = (x, t) => unesc(get(x, t));
const attr = (x, n) => unesc((x.match(new RegExp(`\\s${n}\\s*=\\s*"([^"]*)"`)) || ['', ''])[1]);
// User key: "user3020@127.0.0.1/PC" -> "user3020", the id the SIP server delivers to.
const key = id => unesc(id).trim().split('/')[0].split('@')[0];

// Writers.
const el = (t, v) => `<${t}>${v}</${t}>`;
const tx = (t, v) => el(t, esc(v));
const user = id => el('ucUser', tx('Id', id));
const users = ids => el('ucMembers', ids.map(user).join(''));
const fileXml = f => el('ucFileInfo', tx('FileURI', f.uri) + tx('FileName', f.name) + tx('FileSize', f.size));
const more = (len, sortBy, last) => el('moreData', tx('uuid', last) + tx('len', len) + tx('sortBy', sortBy) +
  tx('includeHidden', 0) + tx('more', last ? 'Y' : 'N') + tx('userType', 0));

function doc(kind, h, reply, payload) {
  return `<UcBody xmlns="http://www.company.example/uc/schema/cmuc"><${kind}>` +
    `<Header Context="${esc(h.ctx)}" Verb="${esc(h.verb)}" Noun="${esc(h.noun)}" Revision="1.0">` +
    tx('InvokeId', h.id) + tx('UserId', h.user) + tx('Timestamp', now()) + '</Header>' + reply +
    (payload ? el('Payload', el(h.ctx, payload)) : '') + `</${kind}></UcBody>`;
}

// Type: 1 text, 2 member in, 3 member out, 4 file. Event context per type.
const CTX = { 1: 'ucChatMessage', 2: 'ucChatMemberIn', 3: 'ucChatMemberOut', 4: 'ucChatSendFile' };

function addMsg(r, from, type, text, file, targets) {
  const m = { id: newId('C'), from, type, text, file, targets, time: now() };
  r.msgs.push(m);
  r.modified = m.time;
  r.ord = ++seq;
  return m;
}

// Message body: as an event payload (file info beside ucChat) or as a saved ucChatInfo (file info inside ucChat).
function msgXml(r, m, saved) {
  const f = m.file ? fileXml(m.file) : '';
  const chat = el('ucChat', tx('UUID', m.id) + tx('GroupUUID', r.id) + tx('Message', m.text) + tx('Type', m.type) +
    tx('InvokeDate', m.time) + (saved ? f : ''));
  const who = user(m.type === 3 ? m.targets[0] : m.from);
  const om = m.type === 2 ? users(m.targets) + el('om', user(m.from) + users(m.targets)) : '';
  return chat + who + om + (saved ? '' : f);
}

const chatRef = (gid, extra = '') => el('ucChat', tx('GroupUUID', gid) + extra);
const groupXml = (r, me) => el('ucChatGroup', tx('GroupUUID', r.id) + tx('CreationDate', r.created) +
  tx('ModificationDate', r.modified) + tx('NotiFlag', r.noti[me] ?? '1') + tx('MultiUserFlag', r.members.length > 2 ? 1 : 0) +
  tx('Title', r.title)) + users(r.members);

// Sorts (sortBy -1: newest first), skips up to and including uuid, takes len (0: all); returns [page, lastIdIfMore].
function page(list, p, id) {
  if (val(p, 'sortBy') === '-1') list = list.slice().reverse();
  const from = val(p, 'uuid'), len = +val(p, 'len') || 0;
  const start = from ? list.findIndex(x => id(x) === from) + 1 : 0;
  const pg = len ? list.slice(start, start + len) : list.slice(start);
  return [pg, start + pg.length < list.length ? id(pg[pg.length - 1]) : ''];
}

const ops = {
  // Room create: the members listed plus the sender; the first message (text or file) is posted into it.
  ucChatMsgExt(c) {
    const members = [...new Set([c.me, ...all(get(c.p, 'ucMembers'), 'Id').map(key)].filter(Boolean))];
    if (members.length < 2) return c.res(400, 'no members');
    const t = now(), type = +val(c.p, 'Type') || 1, r = { id: newId('R'), title: '', members, noti: {}, created: t, modified: t, ord: ++seq, msgs: [] };
    rooms.set(r.id, r);
    const body = el('ucChat', tx('GroupUUID', r.id) + tx('Type', type) + tx('InvokeDate', t) + tx('Title', r.title)) + users(members);
    c.res(0, '', body);
    c.evt(c.others(r), 'ucChatMsgExt', body);
    const f = c.file(), text = val(get(c.p, 'ucChat'), 'Message');
    if (type === 4 ? f.uri : text) c.post(r, type, type === 4 ? '' : text, type === 4 ? f : null);
  },
  ucChatMessage(c) {
    const r = c.room(); if (!r) return;
    const m = c.post(r, 1, val(c.p, 'Message'), null);
    c.res(0, '', el('ucChat', tx('UUID', m.id) + tx('GroupUUID', r.id) + tx('Message', m.text) + tx('Type', 1) + tx('InvokeDate', m.time)));
  },
  ucChatSendFile(c) {
    const r = c.room(); if (!r) return;
    c.post(r, 4, '', c.file());
    c.res(0, '');
  },
  ucChatMemberIn(c) {
    const r = c.room(); if (!r) return;
    const add = [...new Set(all(get(c.p, 'ucMembers'), 'Id').map(key).filter(u => u && !r.members.includes(u)))];
    if (!add.length) return c.res(400, 'no new members', chatRef(r.id));
    r.members.push(...add);
    const m = c.post(r, 2, `${c.me} invited ${add.join(', ')}`, null, add);
    c.res(0, '', chatRef(r.id, tx('InvokeDate', m.time)) + users(r.members));
  },
  ucChatMemberOut(c) {
    const r = c.room(); if (!r) return;
    const who = key(val(get(c.p, 'ucUser'), 'Id')) || c.me;
    if (!r.members.includes(who)) return c.res(404, 'not a member: ' + who, chatRef(r.id));
    const m = c.post(r, 3, who === c.me ? `${who} left` : `${c.me} removed ${who}`, null, [who]);
    r.members = r.members.filter(u => u !== who);
    if (!r.members.length) rooms.delete(r.id);
    c.res(0, '', chatRef(r.id, tx('InvokeDate', m.time)) + user(who));
  },
  ucChatRoomTitleChange(c) {
    const r = c.room(); if (!r) return;
    r.title = val(c.p, 'Title');
    r.modified = now();
    r.ord = ++seq;
    c.res(0, '');
    c.evt(c.others(r), 'ucChatRoomTitleChange', chatRef(r.id, tx('Title', r.title)), 'put');
  },
  ucChatGroupNoti(c) {
    const flag = val(c.p, 'IsFlag') === '1' ? '1' : '0';
    const r = c.room(val(c.p, 'UUID'), el('NotiFlags', el('FlagInfo', tx('UUID', val(c.p, 'UUID')))));
    if (!r) return;
    r.noti[c.me] = flag;
    c.res(0, '', el('NotiFlags', el('FlagInfo', tx('UUID', r.id) + tx('IsFlag', flag))));
  },
  // Room list: one document per room (the reader holds one ucChatGroup), counted by TotalDataCount/CurrentCount.
  ucChatGroupInfo(c) {
    const mine = [...rooms.values()].filter(r => r.members.includes(c.me)).sort((a, b) => a.ord - b.ord);
    const [pg, last] = page(mine, c.p, r => r.id), tail = more(val(c.p, 'len'), val(c.p, 'sortBy'), last);
    if (!pg.length) return c.res(0, '', tail, [['TotalDataCount', 0], ['CurrentCount', 0]]);
    pg.forEach((r, i) => c.res(0, '', groupXml(r, c.me) + tail, [['TotalDataCount', pg.length], ['CurrentCount', i + 1]]));
  },
  // Saved messages: one ucChatInfo per document; the library batches them per room until CurrentCount = TotalDataCount.
  ucChatSavedMessage(c) {
    const gid = val(c.p, 'GroupUUID'), none = [['TotalDataCount', 0], ['CurrentCount', 0]];
    const ref = el('ucChatInfos', el('ucChatInfo', chatRef(gid)));
    const r = c.room(gid, ref, none); if (!r) return;
    const [pg, last] = page(r.msgs, c.p, m => m.id), tail = more(val(c.p, 'len'), val(c.p, 'sortBy'), last);
    if (!pg.length) return c.res(0, '', ref + tail, none);
    pg.forEach((m, i) => c.res(0, '', el('ucChatInfos', el('ucChatInfo', msgXml(r, m, true))) + tail,
      [['TotalDataCount', pg.length], ['CurrentCount', i + 1]]));
  },
};

/**
 * handle(fromUser, xml) -> [{to, xml}]: fromUser is the sender's SIP user; xml a RequestMessage (bare or in UcBody).
 * Returns the ResponseMessage document(s) for the sender, then EventMessage documents for the other room members.
 */
function handle(fromUser, xml) {
  xml = String(xml || '');
  const hd = (xml.match(/<Header\s[^>]*>/) || [''])[0];
  const me = key(fromUser || val(xml, 'UserId'));
  const h = { ctx: attr(hd, 'Context'), verb: attr(hd, 'Verb'), noun: attr(hd, 'Noun') || 'master', id: val(xml, 'InvokeId'), user: me };
  if (!h.ctx || !me) return [];
  const out = [], ev = [];
  const c = {
    me, p: get(xml, 'Payload'),
    res: (code, err, payload, opts = []) => out.push({ to: me, xml: doc('ResponseMessage', h, el('Reply', tx('ReplyCode', code) +
      (err ? tx('Error', err) : '') + opts.map(([n, v]) => `<Option Name="${n}">${v}</Option>`).join('')), payload) }),
    evt: (to, ctx, payload, verb = 'post') => to.forEach(u => ev.push({ to: u, xml: doc('EventMessage', { ...h, ctx, verb }, '', payload) })),
    others: r => r.members.filter(u => u !== me),
    file: () => ({ uri: val(c.p, 'FileURI'), name: val(c.p, 'FileName'), size: +val(c.p, 'FileSize') || 0 }),
    // Stores a message and sends its event to the other members (for member out: including the removed one).
    post(r, type, text, file, targets) {
      const m = addMsg(r, me, type, text, file, targets);
      c.evt(c.others(r), CTX[type], msgXml(r, m, false));
      return m;
    },
    // The room named in the request if the sender is in it; otherwise answers the error and returns null.
    room(gid = val(c.p, 'GroupUUID'), ref = chatRef(gid), opts) {
      const r = rooms.get(gid);
      if (r && r.members.includes(me)) return r;
      c.res(r ? 403 : 404, (r ? 'not a member of ' : 'unknown room ') + gid, ref, opts);
      return null;
    },
  };
  if (ops[h.ctx]) ops[h.ctx](c);
  else c.res(501, 'unsupported context ' + h.ctx);
  return out.concat(ev);
}

module.exports = { handle };
