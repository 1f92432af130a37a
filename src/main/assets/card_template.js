// Shared by card_template_1..4.html. The app loads a page, then calls setInfo(card) with the card object
// (long keys owner/uuid/headimgurl/backgroundurl/yzxurl/cardstyleid/carditem[type,typedescription,value],
// or the short keys o/u/h/b/y/c/t[t,d,v]; the short ones win) and replaces onClickYzx.
var TYPE_NAME = 1, TYPE_COMPANY = 7, TYPE_POST = 13;

// Replaced by the app once the page has loaded.
function onClickYzx() {}

function bridge() { return window.setData; }

function clickHeadImg() {
  if (bridge()) { setData.onClickHeadImgByAndroid(); }
}

function clickItem(type, value) {
  if (bridge()) { setData.clickDetailInfoByAndroid(String(type), value); }
}

function pick(card, shortKey, longKey) {
  if (card[shortKey] !== undefined && card[shortKey] !== null) { return card[shortKey]; }
  if (card[longKey] !== undefined && card[longKey] !== null) { return card[longKey]; }
  return '';
}

function itemsOf(card) {
  var list = [], raw = card.t || card.carditem || [];
  for (var i = 0; i < raw.length; i++) {
    var it = raw[i] || {};
    list.push({ type: Number(pick(it, 't', 'type')), desc: String(pick(it, 'd', 'typedescription')),
                value: String(pick(it, 'v', 'value')) });
  }
  return list;
}

// Built-in backgrounds ("m3", "m3.jpg") are pictures in the app's assets; others are URLs.
function backgroundUrl(bg) {
  if (!bg) { return ''; }
  if (/^(https?|file):/.test(bg)) { return bg; }
  if (bg.charAt(0) === 'm') { return /\.(png|jpg)$/.test(bg) ? 'image/' + bg : 'image/' + bg + '.jpg'; }
  return '';
}

function setInfo(card) {
  if (typeof card === 'string') { card = JSON.parse(card); }
  var items = itemsOf(card), name = '', post = '', company = '', rest = [];
  for (var i = 0; i < items.length; i++) {
    var it = items[i];
    if (it.type === TYPE_NAME) { name = it.value; }
    else if (it.type === TYPE_POST) { if (!post) { post = it.value; } }
    else if (it.type === TYPE_COMPANY) { company = it.value; }
    else { rest.push(it); }
  }
  document.getElementById('name').textContent = name;
  document.getElementById('post').textContent = post;
  document.getElementById('company').textContent = company;

  var head = document.getElementById('head'), headUrl = pick(card, 'h', 'headimgurl');
  if (headUrl) { head.src = headUrl; head.style.display = 'block'; } else { head.style.display = 'none'; }

  var bg = backgroundUrl(pick(card, 'b', 'backgroundurl'));
  document.getElementById('card').style.backgroundImage = bg ? 'url("' + bg + '")' : 'none';

  document.getElementById('yzx').style.display = pick(card, 'y', 'yzxurl') ? 'block' : 'none';

  var box = document.getElementById('items');
  box.innerHTML = '';
  for (var j = 0; j < rest.length; j++) {
    var row = document.createElement('div'), label = document.createElement('span'), value = document.createElement('span');
    row.className = 'item'; label.className = 'label'; value.className = 'value';
    label.textContent = rest[j].desc; value.textContent = rest[j].value;
    row.appendChild(label); row.appendChild(value);
    row.onclick = (function (it) { return function () { clickItem(it.type, it.value); }; })(rest[j]);
    box.appendChild(row);
  }
}
