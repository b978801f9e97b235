// nxWebApi: the page half of webrtclib over JsSIP. ProcHandler calls it through javascript: URLs, so
// every function returns undefined; it reports through NexusWeb.procCallEvent (JSON {Type, Data}) and
// NexusWeb.procSIPEvent (each SIP message sent ">> " or received "<< ").
(function () {
  const KEYS = ['status', 'desc', 'dn', 'result', 'id', 'content', 'media', 'flag', 'Cid'];
  const MEDIA = {Audio: 'audio', AudioVideo: 'audio/video', Video: 'video', Message: 'message'};
  const PC = {iceServers: []};
  let ua = null, cfg = null, last = null, session = null, outType = 'Audio', dnd = false, stopping = false;
  let up = false, tries = 0, stream = null;

  function ev(type, data) {
    const d = {};
    KEYS.forEach(k => { d[k] = data && data[k] != null ? String(data[k]) : ''; });
    NexusWeb.procCallEvent(JSON.stringify({Type: type, Data: d}));
  }

  // Kinds of the accepted m= lines of an SDP: audio, video, audio/video or message (data channel only).
  function mediaOf(sdp) {
    const k = ((sdp || '').match(/^m=\w+ [1-9]/gm) || []).map(l => l.split(' ')[0].slice(2));
    const a = k.includes('audio'), v = k.includes('video');
    return a && v ? 'audio/video' : a ? 'audio' : v ? 'video' : 'message';
  }

  const constraints = m => ({audio: /audio/.test(m), video: /video/.test(m)});
  const base = s => ({dn: s.nxDn, media: s.nxMedia, id: s.id, Cid: s.nxCid});
  const remote = () => document.getElementById('remote');

  function onPc(pc) {
    pc.addEventListener('track', e => { stream = e.streams[0]; remote().srcObject = stream; });
  }

  function watch(s, e) {
    const out = e.originator === 'local';
    s.nxDn = s.remote_identity.uri.user;
    s.nxCid = e.request.call_id;
    s.nxMedia = out ? MEDIA[outType] || 'audio' : mediaOf(e.request.body);
    session = s;
    if (s.connection) onPc(s.connection); else s.on('peerconnection', p => onPc(p.peerconnection));
    if (out && s.nxMedia === 'message') s.connection.createDataChannel('message');
    s.on('sending', () => ev('Sent', base(s)));
    s.on('progress', p => { if (p.originator === 'remote') ev('Ringing', base(s)); });
    s.on('confirmed', () => {
      const pc = s.connection;
      s.nxMedia = mediaOf((out ? pc.remoteDescription : pc.localDescription).sdp);
      ev('InCall', Object.assign(base(s), {status: 'connected', desc: 'In Call'}));
    });
    const end = c => {
      ev('Clear', Object.assign(base(s), {status: 'terminating', desc: c.cause}));
      if (session === s) { session = null; stream = null; remote().srcObject = null; }
      ev('Clear', Object.assign(base(s), {status: 'terminated', desc: c.cause}));
    };
    s.on('ended', end);
    s.on('failed', end);
    s.on('newDTMF', d => { if (d.originator === 'remote') ev('Dtmf', Object.assign(base(s), {status: 'received', content: d.dtmf.tone})); });
    s.on('newInfo', i => {
      if (i.originator === 'remote') ev('Message_C', Object.assign(base(s), {status: 'i_customs_message', content: i.info.body}));
      else i.info.on('succeeded', () => ev('Message_C', Object.assign(base(s), {status: 'i_customs_message_send', content: i.info.body})));
    });
    s.on('hold', h => ev('Hold', Object.assign(base(s), {status: 'hold', desc: h.originator})));
    s.on('unhold', h => ev('Hold', Object.assign(base(s), {status: 'unhold', desc: h.originator})));
    s.on('muted', m => ev('Mute', Object.assign(base(s), {status: 'muted', desc: m.audio ? 'audio' : 'video'})));
    s.on('unmuted', m => ev('Mute', Object.assign(base(s), {status: 'unmuted', desc: m.audio ? 'audio' : 'video'})));
    s.on('refer', r => {
      outType = Object.keys(MEDIA).find(k => MEDIA[k] === s.nxMedia) || 'Audio';
      r.accept(null, {mediaConstraints: constraints(s.nxMedia), pcConfig: PC});
    });
    ev(out ? 'Connecting' : 'Receive', base(s));
  }

  function call(number, type, headers) {
    if (!ua || session) return;
    outType = type;
    ua.call('sip:' + number + '@' + cfg.domain, {mediaConstraints: constraints(MEDIA[type] || 'audio'), pcConfig: PC, extraHeaders: headers || []});
  }

  // The direct logins call their target as soon as the UA can.
  function go() {
    if (cfg.target && !session && (!cfg.reg || ua.isRegistered())) {
      const t = cfg.target;
      cfg.target = null;
      call(t, cfg.type);
    }
  }

  function start(domain, userId, password, userDn, displayName, url, reconnectCount, reconnectTerm, userAgent, isUseSub, registerKind, realm) {
    const direct = registerKind === 'direct' || registerKind === 'direct_m';
    const me = direct ? userDn : userId;
    cfg = {domain, me, target: direct ? userId : null, type: registerKind === 'direct_m' ? 'Message' : 'Audio',
      count: parseInt(reconnectCount, 10) || 0, reg: isUseSub !== false};
    up = false; tries = 0; stopping = false;
    ev('Init', {status: 'init', dn: me});
    const term = Math.max(1, (parseInt(reconnectTerm, 10) || 5000) / 1000);
    let u;
    try {
      const sock = new JsSIP.WebSocketInterface(url), send = sock.send.bind(sock);
      let ondata;
      sock.send = m => { NexusWeb.procSIPEvent('>> ' + m); return send(m); };
      Object.defineProperty(sock, 'ondata', {set: f => { ondata = f; }, get: () => d => { received(d); ondata(d); }});
      u = ua = new JsSIP.UA({sockets: [sock], uri: 'sip:' + me + '@' + domain, password, display_name: displayName,
        user_agent: userAgent && userAgent !== 'null' ? userAgent : undefined, realm: realm || undefined, register: cfg.reg,
        connection_recovery_min_interval: term, connection_recovery_max_interval: term});
    } catch (e) {
      ua = null;
      ev('Notify', {status: 'config_error', desc: e.message});
      return;
    }
    u.on('connected', () => { up = true; tries = 0; go(); });
    u.on('disconnected', () => {
      if (stopping) { stopping = false; ua = null; ev('Register', {status: 'terminated', dn: me}); return; }
      if (up) { up = false; ev('Notify', {status: 'network_error', desc: 'Disconnect network'}); }
      if (++tries > cfg.count) {
        ev('Notify', {status: 'network_error', desc: 'Failed to connect server'});
        stopping = true;
        setTimeout(() => u.stop());
      }
    });
    u.on('registered', () => { ev('Register', {status: 'connected', dn: me}); go(); });
    u.on('unregistered', () => ev('UnRegister', {status: 'terminated', dn: me}));
    u.on('registrationFailed', e => ev('Notify', {status: 'login_error', desc: e.cause}));
    u.on('newRTCSession', e => {
      if (e.originator === 'remote' && (dnd || session)) return e.session.terminate({status_code: 486});
      watch(e.session, e);
    });
    u.on('newMessage', e => {
      if (e.originator === 'remote') ev('Message', {status: 'i_new_message', dn: e.request.from.uri.user, content: e.request.body});
    });
    u.start();
  }

  function received(d) {
    NexusWeb.procSIPEvent('<< ' + d);
    const s = session;
    if (s && s.direction === 'outgoing' && !s.isEstablished() && /^SIP\/2\.0 100 [\s\S]*\r\nCSeq: *\d+ INVITE\r\n/i.test(d)) ev('Trying', base(s));
  }

  function stop() {
    if (!ua) return;
    ev('Register', {status: 'terminating', dn: cfg.me});
    stopping = true;
    ua.stop();
  }

  window.nxWebApi = {
    Login() {
      last = Array.prototype.slice.call(arguments);
      const [domain, userId, password, userDn, displayName, url, , count, term, agent, isUseSub, kind, realm] = last;
      if (ua) { const old = ua; ua = null; old.removeAllListeners(); old.stop(); }
      start(domain, userId, password, userDn, displayName, url, count, term, agent, isUseSub, kind, realm);
    },
    ReLogin() { if (last) this.Login.apply(this, last); },
    Logout() { stop(); },
    Dnd(on) { dnd = !!on; },
    // WebRTC in a browser always keys its media with DTLS-SRTP, so there is nothing to switch.
    SetDtls() {},
    MakeCall(number, type, location) { call(number, type, location ? ['X-Location: ' + encodeURIComponent(location)] : []); },
    ReMakeCall(number, type) { if (session) session.terminate(); call(number, type); },
    Answer() {
      if (session && session.direction === 'incoming' && !session.isEstablished()) {
        session.answer({mediaConstraints: constraints(session.nxMedia), pcConfig: PC});
      }
    },
    // With no session (server unreachable, direct call not placed yet) the end is reported as a session's.
    Clear() {
      if (session) return session.terminate();
      if (cfg) cfg.target = null;
      ev('Clear', {status: 'terminating'});
      ev('Clear', {status: 'terminated'});
    },
    Hold() { if (session) session.hold(); },
    Resume() { if (session) session.unhold(); },
    Transfer(number) {
      const s = session;
      if (!s) return;
      s.refer('sip:' + number + '@' + cfg.domain, {eventHandlers: {requestSucceeded: () => {
        ev('InCall', Object.assign(base(s), {status: 'connected', desc: 'Incoming Request', dn: number}));
        s.terminate();
      }}});
    },
    Dtmf(digit) { if (session && session.isEstablished()) session.sendDTMF(digit); },
    Mute(type, isMute) {
      if (!session) return;
      const o = constraints(String(type).toLowerCase());
      if (isMute) session.mute(o); else session.unmute(o);
    },
    ChangeDevice() {
      const pc = session && session.connection;
      const snd = pc && pc.getSenders().find(x => x.track && x.track.kind === 'video');
      if (!snd) return;
      navigator.mediaDevices.enumerateDevices().then(ds => {
        const cams = ds.filter(d => d.kind === 'videoinput');
        const i = cams.findIndex(d => d.deviceId === snd.track.getSettings().deviceId);
        return navigator.mediaDevices.getUserMedia({video: {deviceId: {exact: cams[(i + 1) % cams.length].deviceId}}});
      }).then(st => { const old = snd.track; snd.replaceTrack(st.getVideoTracks()[0]).then(() => old.stop()); });
    },
    AndroidChangeDeviceStart() { remote().srcObject = null; },
    AndroidChangeDeviceEnd() { remote().srcObject = stream; },
    Message(to, xml, kind) {
      if (!ua) return;
      ua.sendMessage('sip:' + kind + '@' + cfg.domain, xml, {contentType: 'application/xml',
        eventHandlers: {succeeded: () => ev('Message', {status: 'i_message_send', dn: kind, content: xml})}});
    },
    Message_C(json) { if (session && session.isEstablished()) session.sendInfo('application/json', json); }
  };

  ev('SetCallBack', {status: 'set'});
  ev('SetSIPCallBack', {status: 'set'});
})();
