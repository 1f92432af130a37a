-- Replacement of the app's XMPP server for local runs: configuration for Debian's prosody 0.12 (started by
-- stubs/start-servers.sh as `prosody -F --config stubs/xmpp/prosody.cfg.lua`). Domain "ubuntu" as the client's
-- UrlConstants.HOST_NAME on 127.0.0.1:5222, no TLS, SASL PLAIN where any username logs in with the fixed password
-- "123" (plugins/mod_auth_fixedpass.lua), no s2s. myplugin.ubuntu and remotecard.ubuntu are XEP-0114 components
-- played by the backend (stubs/backend). Paths and the component secret come from the environment the script sets:
-- STUB_XMPP_DIR (this folder), STUB_RUN_DIR (stubs/run), STUB_COMPONENT_SECRET.
local conf = ENV_STUB_XMPP_DIR or "."
local run = ENV_STUB_RUN_DIR or "."

run_as_root = true                 -- CI runs as root; mod_posix refuses root without this
daemonize = false
data_path = run .. "/prosody"
pidfile = run .. "/prosody/prosody.pid"
plugin_paths = { conf .. "/plugins" }
certificates = run .. "/prosody"   -- no TLS; an existing dir silences the certificate-index warning
log = { { levels = { min = "info" }, to = "console" } }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
component_interfaces = { "127.0.0.1" }
component_ports = { 5347 }

modules_enabled = { "saslauth", "roster", "disco", "ping" }
modules_disabled = { "s2s", "s2s_auth_certs", "tls" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true

authentication = "fixedpass"
fixed_password = "123"

VirtualHost "ubuntu"

Component "myplugin.ubuntu"
	component_secret = ENV_STUB_COMPONENT_SECRET

Component "remotecard.ubuntu"
	component_secret = ENV_STUB_COMPONENT_SECRET
