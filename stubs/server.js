// Stand-in for the gateway server, for runs on this machine: a small working replacement, in memory,
// of the calls the app makes, plus queueing a message and listing received SMS as a dashboard would.
// Usage: node stubs/server.js PORT API_KEY...   (on 127.0.0.1; only the given keys are accepted)
const http = require('http');
const { randomUUID } = require('crypto');

const [port, ...apiKeys] = process.argv.slice(2);
const devices = new Map(); // id -> { id, name, apiKey, queue, received }

http.createServer((req, res) => {
  let raw = '';
  req.on('data', (chunk) => (raw += chunk));
  req.on('end', () => {
    const send = (status, body) => res.writeHead(status, { 'Content-Type': 'application/json' }).end(JSON.stringify(body));
    const key = req.headers['x-api-key'];
    if (!apiKeys.includes(key)) return send(401, { error: 'unknown API key' });
    let body;
    try {
      body = raw ? JSON.parse(raw) : {};
    } catch (e) {
      return send(400, { error: 'body is not JSON' });
    }
    const path = new URL(req.url, 'http://localhost').pathname.match(/^\/gateway\/devices(?:\/([^/]+))?(?:\/([^/]+))?$/);
    if (!path) return send(404, { error: 'no such call' });
    const [, id, action = ''] = path;
    if (!id && req.method === 'POST') {
      const device = { id: randomUUID(), name: String(body.name || 'Phone'), apiKey: key, queue: [], received: [] };
      devices.set(device.id, device);
      return send(201, { data: { id: device.id, name: device.name } });
    }
    const device = devices.get(id);
    if (!device || device.apiKey !== key) return send(404, { error: 'no such device for this key' });
    switch (`${req.method} ${action}`) {
      case 'PATCH ':
        device.name = String(body.name || device.name);
      // falls through: answers with the device
      case 'GET ':
        return send(200, { data: { id: device.id, name: device.name } });
      case 'POST send-sms': {
        const { recipients = [], message = '', simSubscriptionId } = body;
        const sms = { recipients, message, smsId: randomUUID(), smsBatchId: randomUUID(), simSubscriptionId };
        device.queue.push(sms);
        return send(201, { data: sms });
      }
      case 'GET pending-sms': {
        const messages = device.queue.splice(0); // each message is handed out once
        return send(200, { data: { messages, count: messages.length } });
      }
      case 'POST received-sms':
        device.received.push(body);
        return send(201, { data: { count: device.received.length } });
      case 'GET received-sms':
        return send(200, { data: device.received });
    }
    send(404, { error: 'no such call' });
  });
}).listen(Number(port), '127.0.0.1', () => console.log(`gateway stand-in on http://127.0.0.1:${port}/`));
