-- Stand-in for the app's chat server: Debian's Prosody, plain c2s on 127.0.0.1:9090 for the
-- XMPP domain "localhost" (the build sets -DCHARTIP=localhost). Start from anywhere with
--   prosody --config stubs/prosody/prosody.cfg.lua
-- Data (accounts, rosters, offline messages), pid file and log go to the repo's target/prosody/
-- (../../target/prosody from this file), created here if missing.

local lfs = require "lfs"
local cfgdir = debug.getinfo(1, "S").source:match("^@(.*)/[^/]*$") or "."
if cfgdir:sub(1, 1) ~= "/" then cfgdir = lfs.currentdir() .. "/" .. cfgdir end
local workdir = cfgdir .. "/../../target"
lfs.mkdir(workdir)
workdir = workdir .. "/prosody"
lfs.mkdir(workdir)

run_as_root = true
daemonize = false
data_path = workdir
certificates = workdir
pidfile = workdir .. "/prosody.pid"
log = {
    info = workdir .. "/prosody.log";
    error = "*console";
}

interfaces = { "127.0.0.1" }
c2s_ports = { 9090 }
s2s_ports = { }

-- presence, message, iq, offline (stored for offline users) and c2s are always loaded
modules_enabled = {
    "roster";   -- contact lists
    "saslauth"; -- log in
    "register"; -- in-band registration (the app creates its accounts)
    "disco";
    "ping";
    "time";
    "version";
}
modules_disabled = { "s2s"; "tls" }

allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
-- picture messages carry the image as Base64 in the body
c2s_stanza_size_limit = 2 * 1024 * 1024
authentication = "internal_hashed"
storage = "internal"

VirtualHost "localhost"
