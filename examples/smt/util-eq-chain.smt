(benchmark util_eq_chain
  :source { input of the util command SmtCreator: a = b = c, yet f(a) /= f(c) }
  :status unsat
  :logic QF_UF
  :extrafuns ((a U) (b U) (c U))
  :extrafuns ((f U U))
  :formula (and (= a b) (= b c) (not (= (f a) (f c))))
)
