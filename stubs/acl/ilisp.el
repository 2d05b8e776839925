;; Stands in for the ILISP set-up file the emacs start-up of the Lisp images (tramp/omega/prex/tps.ilisp)
;; loads. The services append (setq loui-program "<exec> <lisp> <dump> <server url>") to a copy of it and
;; run "<emacs> ... -l <copy> -f loui"; here the emacs is stubs/acl/lisp, which reads that line itself.
(defun loui ()
  (interactive)
  (start-process-shell-command "loui" "*loui*" loui-program))
